/*
 * Static screen helpers for dialog windows: screen width in pixels, a pixel-to-dp conversion by
 * display density, and a full-screen window setup.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕适配
 */
public class AdUtils {
    /**
     * 屏幕宽度（像素）
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float pxToDp(Context context, float px) {
        // For example, 1600 px at density 2 gives 800 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * 全屏显示窗口：隐藏状态栏和导航栏
     */
    public static void setupWindow(Window window) {
        // Uses both the window flag and the decor view's system UI flags; the sticky immersive
        // flag lets swiped-in bars hide again on their own.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
