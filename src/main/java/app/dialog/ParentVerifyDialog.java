/*
 * Shows a one-digit multiplication question that must be answered on a 1 to 9 keypad before a
 * caller-supplied listener is told the check passed. show() clears the previous answer state and
 * draws a new question. On the first show, super.show() runs onCreate, which sizes the window from
 * the screen width and binds the views, so the factor and result views exist before
 * generateProblem writes to them. Each keypad tap goes from onClick to inputDigit, which compares
 * the digits with product and, half a second later, calls onPass on success or cancel plus dismiss
 * on failure. The error-sound SoundPool is created in onCreate, released on dismiss and created
 * again by the next show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qpx.pinying.merge.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import config.AppConfig;
import util.AdUtils;

/**
 * 家长验证对话框
 */
public class ParentVerifyDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for resources, dpToPx, screen measurement and the toast; the sound is loaded through
     * getContext() instead.
     */
    private Context context;
    private TextView parentTipsView;
    private TextView factor1View;
    private TextView factor2View;
    private TextView result1View;
    private TextView result2View;
    private ImageView closeButton;

    private ImageView digit1Button;
    private ImageView digit2Button;
    private ImageView digit3Button;
    private ImageView digit4Button;
    private ImageView digit5Button;
    private ImageView digit6Button;
    private ImageView digit7Button;
    private ImageView digit8Button;
    private ImageView digit9Button;
    /**
     * 乘积
     */
    private int product = 0;

    private VerifyListener listener;
    /**
     * firstPick holds the tens digit of a two-digit answer and secondPick the units digit. The two
     * flags block further taps once an answer is complete, until show() clears them.
     */
    private int firstPick;
    private int secondPick;
    private boolean firstPicked = false;
    private boolean secondPicked = false;

    /**
     * Built without a Looper argument, so it posts to the thread that constructed the dialog; the
     * 500 ms verdict runnables run there.
     */
    private Handler handler;
    /**
     * 0 selects the built-in layout in onCreate and also turns applyScale into a no-op.
     */
    private int layoutRes = 0;

    /**
     * Constructors that take a layout use the default dialog theme, not QPXAlertDialogStyle.
     */
    public ParentVerifyDialog(int _layoutRes, Context context) {
        super(context);
        this.handler = new Handler();
        this.context = context;
        this.layoutRes = _layoutRes;
    }

    public ParentVerifyDialog(int _layoutRes, Context context, float scale) {
        super(context);
        this.handler = new Handler();
        this.context = context;
        this.layoutRes = _layoutRes;
        // Every branch of the screen-width test in onCreate assigns scale, so the value passed
        // here is replaced before bindViews reads it.
        this.scale = scale;
    }

    /**
     * Rounds to the nearest pixel, for example 301 dp at density 2.75 gives 827.75 + 0.5,
     * truncated to 828.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public ParentVerifyDialog(Context context) {
        super(context, R.style.QPXAlertDialogStyle);
        this.handler = new Handler();
        this.context = context;
    }

    public ParentVerifyDialog(Context context, int theme) {
        super(context, theme);
        this.handler = new Handler();
        this.context = context;
    }

    /**
     * These tables keep the product from ending in 0, which matters because the keypad has only
     * the digits 1 to 9.
     */
    private List<Integer> evenOrFiveFactors = Arrays.asList(2, 4, 6, 8, 5);
    private int[] oddFactors = {1, 3, 5, 7, 9};
    private int[] nonFiveFactors = {1, 2, 3, 4, 6, 7, 8, 9};

    /**
     * Draws two factors from 1 to 9, adjusts them with the tables, stores the product and clears
     * both answer boxes.
     */
    private void generateProblem() {
        Random random = new Random();
        int n1 = random.nextInt(9) + 1;
        int n2 = random.nextInt(9) + 1;
        // If n1 is 5, n2 is redrawn from the odd digits, so 5 times 7 gives 35, never a multiple
        // of 10. If n1 is even, n2 is redrawn from the digits without 5, so the product has no
        // factor 5.
        if (evenOrFiveFactors.contains(n1)) {
            if (n1 == 5) {
                n2 = oddFactors[random.nextInt(oddFactors.length)];
            } else {
                n2 = nonFiveFactors[random.nextInt(nonFiveFactors.length)];
            }
        } else if (evenOrFiveFactors.contains(n2)) {
            if (n2 == 5) {
                n1 = oddFactors[random.nextInt(oddFactors.length)];
            } else {
                n1 = nonFiveFactors[random.nextInt(nonFiveFactors.length)];
            }
        }
        // Ranges from 1 to 81; the test below against 10 decides whether one tap or two are
        // expected.
        product = n1 * n2;
        factor1View.setText(n1 + "");
        factor2View.setText(n2 + "");
        result1View.setText("");
        result2View.setText("");
    }

    /**
     * 处理输入的数字：一位数乘积输入一次，两位数乘积依次输入十位和个位；答错时播放提示音
     */
    private void inputDigit(final int pickResult) {
        // Final so the delayed runnable can read it.
        final boolean passed;
        // A single-digit answer takes one tap, and later taps are ignored. For 2 times 3, tapping
        // 6 passes.
        if (product < 10) {
            if (firstPicked) {
                return;
            }
            firstPicked = true;
            result1View.setText(pickResult + "");
            // The verdict waits 500 ms so the typed digit stays visible. A pass only calls onPass;
            // this path does not dismiss the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pickResult == product) {
                        listener.onPass();
                    } else {
                        listener.cancel();
                        dismiss();
                    }
                }
            }, 500);
            // A correct answer returns before the error sound, and a wrong one falls through to
            // it.
            if (pickResult == product) {
                return;
            }
        } else if (product >= 10) {
            // The first digit of a two-digit answer is only recorded, with no check and no sound.
            if (!firstPicked) {
                firstPick = pickResult;
                firstPicked = true;
                result1View.setText(pickResult + "");
                return;
            } else {
                if (secondPicked) {
                    return;
                } else if (firstPicked) {
                    result2View.setText(pickResult + "");
                    secondPick = pickResult;
                    secondPicked = true;
                    // For 7 times 8 = 56, tapping 5 then 6 passes, since 56 / 10 is 5 and 56 % 10
                    // is 6. Tapping 6 then 5 fails.
                    if (product / 10 == firstPick && pickResult == product % 10) {
                        passed = true;
                    } else {
                        passed = false;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (passed) {
                                listener.onPass();
                            } else {
                                listener.cancel();
                                dismiss();
                            }
                        }
                    }, 500);
                    if (passed) {
                        return;
                    }
                }
            }
        }
        // Reached only after a complete wrong answer, while the dismiss is still pending.
        soundPool.play(soundId, 1, 1, 0, 0, 1f);
    }

    /**
     * Acts only in landscape with a custom layout. When scale is above 1, it resizes the window to
     * 310 by 360 dp times scale, replacing the size onCreate set.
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

    @Override
    public void onClick(View v) {
        // Maps the nine keypad ids to a digit. The close button cancels and dismisses with no
        // check, and other ids are ignored. The listener is called without a null check, so it
        // must be set before any tap.
        int pickResult = 0;
        if (v.getId() == R.id.txt_1) {
            pickResult = 1;
        } else if (v.getId() == R.id.txt_2) {
            pickResult = 2;
        } else if (v.getId() == R.id.txt_3) {
            pickResult = 3;
        } else if (v.getId() == R.id.txt_4) {
            pickResult = 4;
        } else if (v.getId() == R.id.txt_5) {
            pickResult = 5;
        } else if (v.getId() == R.id.txt_6) {
            pickResult = 6;
        } else if (v.getId() == R.id.txt_7) {
            pickResult = 7;
        } else if (v.getId() == R.id.txt_8) {
            pickResult = 8;
        } else if (v.getId() == R.id.txt_9) {
            pickResult = 9;
        } else if (v.getId() == R.id.img_closedialog) {
            listener.cancel();
            dismiss();
            return;
        } else {
            return;
        }
        inputDigit(pickResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The touch-outside setting below means only the close button, a verdict or the back-key
        // handler ends the dialog.
        setContentView(layoutRes == 0 ? (R.layout.layout_parent_verfiy_new) : layoutRes);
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
        // sf is what AdUtils.pxToDp gives for the screen width in pixels, and 360 is the reference
        // width that maps to scale 1.
        float sf = AdUtils.pxToDp(this.context, screenWidth);
        // For example, a 1080 px screen at sf 392.7 gives scale 1.09 by density, 1440 px gives
        // 1440 / 1080 = 1.33 by size, and sf 320 gives 0.89.
        if (sf > 360) {
            //大于360，按piax*density确定屏幕类型
            if (screenWidth <= 1080) {//如果不大于1080，按密度适配
                scale = sf / 360f;
            } else if (screenWidth > 1080) {//如果大于1080，按尺寸适配
                scale = screenWidth / 1080f;
            }
        } else if (sf == 360) {
            //等于360，按比例100%显示
            scale = 1;
        } else if (sf < 360) {
            scale = sf / 360f;
        }
        // The 289 by 301 base keeps the box's aspect ratio; at scale 1 the window is 289 dp high
        // and 301 dp wide.
        float height = 289 * scale;
        float width = height * 301f / 289f;
        // On tablets wider than 1080 px, the height comes from 567/1080 of the width instead, and
        // scale is recomputed so the root view matches it.
        if (AppConfig.isTablet) {
            if (screenWidth > 1080) {
                height = AdUtils.pxToDp(context, screenWidth * 567 / 1080f);
                width = 301f * height / 289f;
                scale = height / 289f;
            }
        }
        lp.width = dpToPx(this.context, width);
        lp.height = dpToPx(this.context, height);
        win.setAttributes(lp);
        // Runs after the window is sized because it scales the root view with the scale just
        // computed.
        bindViews();
        AdUtils.setupWindow(getWindow());
        // Created here so the sound is ready for the first show; show() skips initSound while
        // soundPool is non-null.
        initSound();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.img_closedialog);
        parentTipsView = findViewById(R.id.txt_parenttips);
        factor1View = findViewById(R.id.txt_factor1);
        factor2View = findViewById(R.id.txt_factor2);
        result1View = findViewById(R.id.txt_result1);
        result2View = findViewById(R.id.txt_result2);

        digit1Button = findViewById(R.id.txt_1);
        digit2Button = findViewById(R.id.txt_2);
        digit3Button = findViewById(R.id.txt_3);
        digit4Button = findViewById(R.id.txt_4);
        digit5Button = findViewById(R.id.txt_5);
        digit6Button = findViewById(R.id.txt_6);
        digit7Button = findViewById(R.id.txt_7);
        digit8Button = findViewById(R.id.txt_8);
        digit9Button = findViewById(R.id.txt_9);

        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Releases the pool on every dismiss, skipped while soundId is 0. Setting soundPool to
        // null makes the next show() build a new one.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (soundId != 0) {
                    //如果有音频，结束播放并释放
                    soundPool.stop(soundId);
                    soundPool.unload(soundId);
                    soundPool.release();
                    soundPool = null;
                }
            }
        });
        // The root view is scaled around its center to match the window computed in onCreate.
        View v = findViewById(R.id.id_root_parent_veri_ly);
        applyScale(context, v);
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * onPass follows a correct answer; cancel follows a wrong answer or the close button.
     */
    public interface VerifyListener {
        void onPass();

        void cancel();
    }

    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    /**
     * Set on the first BACK press and cleared by a timer thread 2 seconds later.
     */
    private boolean exitPressed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first BACK shows a press-again toast with the app label. A second BACK within 2
        // seconds ends the whole process, not just the dialog.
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
            // BACK is consumed here and never passed to the superclass.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Must come first, because on the first call it runs onCreate, which binds the views
        // generateProblem writes to.
        super.show();
        if (soundPool == null) {
            initSound();
        }
        // Clears the previous attempt so a reopened dialog accepts a fresh answer.
        this.firstPick = 0;
        this.secondPick = 0;
        this.firstPicked = false;
        this.secondPicked = false;
        this.product = 0;
        generateProblem();
    }

    public SoundPool soundPool;
    public int soundId;

    /**
     * Allows up to 3 streams with media usage and speech content; load() is asynchronous, so a
     * very early wrong answer may play nothing.
     */
    private void initSound() {
        soundPool = new SoundPool.Builder().setMaxStreams(3)  // 设置允许同时播放的流的最大值
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()).build();
        soundId = soundPool.load(getContext(), R.raw.parent_verify_error, 1);
    }

    /**
     * Starts at 1 and is set in onCreate before bindViews and applyScale read it.
     */
    private float scale = 1f;
}
