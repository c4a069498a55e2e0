/*
 * Lets the user pick one of three skip modes, 0, 1 or 2, stored through AppConfig, with a check
 * image shown beside the selected row. show() loads the stored mode into choice and shows only its
 * check image. Tapping a row moves the check and changes choice, but nothing is stored until the
 * confirm button writes choice back and calls onConfirm. Both the confirm button and imageView2
 * dismiss, and every dismissal runs the optional action passed to setOnDismissAction. onCreate
 * sizes the window from the screen width before bindViews wires the clicks and scales the root
 * view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.qpx.pinying.merge.R;

import java.util.Timer;
import java.util.TimerTask;

import config.AppConfig;
import util.AdUtils;

/**
 * 设置，跳过引导
 */
public class SkipTipDialog extends Dialog implements View.OnClickListener {
    /**
     * The theme constructors use the built-in layout, since layoutRes stays 0.
     */
    public SkipTipDialog(Context context) {
        super(context, R.style.QPXAlertDialogStyle);
        this.context = context;
    }

    public SkipTipDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private SkipListener listener;

    private ImageView skipChoice;
    private ImageView firstTimeChoice;
    private ImageView notSkipChoice;
    /**
     * Runs on every dismissal, whichever button caused it.
     */
    private Runnable onDismissAction;

    /**
     * Maps 0 to the first-time row, 1 to not-skip and 2 to skip; a stored value outside 0 to 2
     * hides all three checks. It needs the views bound, which show() ensures by calling
     * super.show() first.
     */
    private void resetState() {
        choice = AppConfig.getInstance().getSkipMode();
        firstTimeChoice.setVisibility(choice == 0 ? View.VISIBLE : View.GONE);
        notSkipChoice.setVisibility(choice == 1 ? View.VISIBLE : View.GONE);
        skipChoice.setVisibility(choice == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Also opens the dialog right away, so a caller that only wants to show it can pass null.
     */
    public void setOnDismissAction(Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
        show();
    }

    public void setListener(SkipListener listener) {
        this.listener = listener;
    }

    /**
     * The confirm button stores choice and notifies the listener if one is set. imageView2 closes
     * without storing, so an unsaved pick is dropped and the next show reloads the stored mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button || v.getId() == R.id.imageView2) {
            if (v.getId() == R.id.button) {
                AppConfig.getInstance().setSkipMode(choice);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
            dismiss();
            return;
        }
        // Hides all checks first so that exactly one is visible after a row tap.
        firstTimeChoice.setVisibility(View.GONE);
        notSkipChoice.setVisibility(View.GONE);
        skipChoice.setVisibility(View.GONE);
        if (v.getId() == R.id.id_firsttime_not_skip_choose_click) {
            choice = 0;
            firstTimeChoice.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.id_not_skip_choose_click) {
            choice = 1;
            notSkipChoice.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.id_skip_choose_click) {
            choice = 2;
            skipChoice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 selects the built-in layout and also turns applyScale into a no-op.
        setContentView(layoutRes == 0 ? (R.layout.layout_skip_tip) : layoutRes);
        setCanceledOnTouchOutside(false);
        Window win = this.getWindow();
        // 消除边距，使背景占满全屏
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 获取和设置窗口属性
        WindowManager.LayoutParams lp = win.getAttributes();
        // 设置显示位置
        lp.gravity = Gravity.CENTER;
        lp.x = 0;
        lp.y = 0;
        // 按屏幕宽度计算缩放比例
        int screenWidth = (int) AdUtils.getScreenWidth(this.context);
        // sf is what AdUtils.pxToDp gives for the screen width, compared with the reference width
        // 360.
        float sf = AdUtils.pxToDp(this.context, screenWidth);
        if (sf > 360) {
            //大于360，按piax*density确定屏幕类型
            if (screenWidth <= 1080) {//如果不大于1080，按密度适配
                scale = sf / 360f;
            } else if (screenWidth > 1080) {//如果大于1080，按尺寸适配
                scale = (screenWidth) / 1080f;
            }
        } else if (sf == 360) {
            //等于360，按比例100%显示
            scale = 1;
        } else if (sf < 360) {
            scale = sf / 360f;
        }
        // The height is two thirds, or half on tablets, of 910 px scaled by width / 720. A 1080 px
        // phone gets about 910 px, which at density 3 is about 303 dp.
        float height = (AppConfig.isTablet ? 0.5f : 0.66666f) * 910f * screenWidth / 720f;
        height = AdUtils.pxToDp(this.context, height);
        // Replaces whatever the branches above set: 303 dp is the reference height, so the 303 dp
        // example gives scale close to 1.
        scale = height / 303f;
        // Keeps the 323 to 303 width-to-height ratio, about 323 dp wide in that example.
        float width = 323f * height / 303f;
        lp.width = dpToPx(this.context, width);
        lp.height = dpToPx(this.context, height);
        win.setAttributes(lp);
        bindViews();
        AdUtils.setupWindow(getWindow());
    }

    private void bindViews() {
        firstTimeChoice = findViewById(R.id.id_firsttime_not_skip_choose);
        notSkipChoice = findViewById(R.id.id_not_skip_choose);
        skipChoice = findViewById(R.id.id_skip_choose);

        findViewById(R.id.id_firsttime_not_skip_choose_click).setOnClickListener(this);
        findViewById(R.id.id_not_skip_choose_click).setOnClickListener(this);
        findViewById(R.id.id_skip_choose_click).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        findViewById(R.id.imageView2).setOnClickListener(this);
        // The dismiss listener is set here, so it exists from the first show onward.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissAction != null) {
                    onDismissAction.run();
                }
            }
        });
        View v = findViewById(R.id.id_root_skip_ly);
        // The root view is scaled with the value from onCreate.
        applyScale(context, v);
        v.setScaleX(scale);
        v.setScaleY(scale);
    }


    public interface SkipListener {
        void onConfirm();
    }

    private boolean exitPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first BACK shows a press-again toast with the app label. A second BACK within 2
        // seconds ends the whole process; BACK is never passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPressed) {
                // 按下的如果是BACK，同时没有重复
                Toast.makeText(context, "再按一次退出"
                        + context.getResources().getString(context.getApplicationInfo().labelRes), Toast.LENGTH_SHORT).show();
                exitPressed = true;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        exitPressed = false;
                        timer.cancel();
                    }
                }, 2000);
            } else {
                System.exit(0);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Context context;

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so resetState finds bound views.
        super.show();
        resetState();
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public SkipTipDialog(int _layoutRes, Context context) {
        super(context);
        this.context = context;
        this.layoutRes = _layoutRes;
    }

    /**
     * onCreate always reassigns scale, so the value passed here does not reach bindViews.
     */
    public SkipTipDialog(int _layoutRes, Context context, float scale) {
        super(context);
        this.context = context;
        this.layoutRes = _layoutRes;
        this.scale = scale;
    }

    /**
     * Acts only in landscape with a custom layout. When scale is above 1, it resizes the window to
     * 310 by 360 dp times scale.
     */
    private void applyScale(Context context, View viewById) {
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            if (null != viewById && layoutRes != 0) {
                if (scale > 1) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.width = dpToPx(this.context, 310f * scale);
                    lp.height = dpToPx(this.context, 360f * scale);
                    getWindow().setAttributes(lp);
                }
                viewById.setScaleX(scale);
                viewById.setScaleY(scale);
            }
    }

    private int layoutRes = 0;
    private float scale = 1f;
    /**
     * The pending selection, 0 to 2, written to AppConfig only on confirm.
     */
    private int choice = 0;
}
