/*
 * Shows a parent check dialog as soon as the activity starts, with a single TextView as its whole
 * content. When the check passes, it closes and the skip-guide setting dialog opens; confirming
 * that dialog writes the mode read back from AppConfig into the text. Cancelling the check writes
 * a cancel message instead.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import config.AppConfig;

/**
 * 示例：家长验证通过后打开跳过引导设置，结果显示在文本中
 */
public class DialogExampleActivity extends Activity {
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);
        // Set before the dialogs below are built and shown, because their window size differs on
        // tablets (smallest width 600 dp or more).
        AppConfig.isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;

        final SkipTipDialog skipTipDialog = new SkipTipDialog(this);
        skipTipDialog.setListener(new SkipTipDialog.SkipListener() {
            @Override
            public void onConfirm() {
                resultView.setText("已保存跳过引导模式：" + AppConfig.getInstance().getSkipMode());
            }
        });
        final ParentVerifyDialog parentVerifyDialog = new ParentVerifyDialog(this);
        parentVerifyDialog.setListener(new ParentVerifyDialog.VerifyListener() {
            @Override
            public void onPass() {
                parentVerifyDialog.dismiss();
                skipTipDialog.show();
            }

            @Override
            public void cancel() {
                resultView.setText("家长验证已取消");
            }
        });
        parentVerifyDialog.show();
    }
}
