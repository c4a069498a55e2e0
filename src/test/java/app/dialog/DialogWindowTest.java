/*
 * Checks the window each dialog sets up when shown, on a simulated screen of 800 by 1280 dp. It
 * covers pixel sizes in phone and tablet mode, the scaling of the check layout on tablets, the
 * full-screen flags, and a first back press that only shows a toast. isTablet is static, so
 * tearDown resets it and later tests start in phone mode.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.qpx.pinying.merge.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-xhdpi")
public class DialogWindowTest {
    /**
     * A plain Activity host, so nothing sets isTablet until a test does.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        AppConfig.isTablet = false;
    }

    private static Dialog shown(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    private static void assertWindow(Dialog dialog, int width, int height) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    @Test
    public void windowSizeFollowsScreenWidthAndTablet() {
        // 1600 px wide at density 2
        assertWindow(shown(new ParentVerifyDialog(activity)), 892, 856);
        assertWindow(shown(new SkipTipDialog(activity)), 1437, 1348);

        // In tablet mode the check dialog gets a slightly smaller window and its root layout is
        // scaled by 420/289. The setting dialog narrows from 1437 to 1078 px.
        AppConfig.isTablet = true;
        Dialog gate = shown(new ParentVerifyDialog(activity));
        assertWindow(gate, 875, 840);
        assertEquals(420f / 289f, gate.findViewById(R.id.id_root_parent_veri_ly).getScaleX(), 1e-4f);
        assertWindow(shown(new SkipTipDialog(activity)), 1078, 1011);
    }

    @Test
    public void windowIsFullScreen() {
        // The flags are masked, because other system UI bits may also be set.
        Dialog dialog = shown(new SkipTipDialog(activity));
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, dialog.getWindow().getDecorView().getSystemUiVisibility() & flags);
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void firstBackKeyAsksForASecond() {
        // Both dialog types must treat one back press the same way: the dialog stays open and the
        // toast asks for a second press.
        for (Dialog dialog : new Dialog[]{shown(new ParentVerifyDialog(activity)), shown(new SkipTipDialog(activity))}) {
            dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("再按一次退出对话框示例", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
    }
}
