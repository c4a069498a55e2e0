/*
 * Runs DialogExampleActivity end to end under Robolectric. The first run passes the check, saves
 * skip mode 2 and expects that mode in the text. A fresh second run answers wrong and expects the
 * cancel message.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpx.pinying.merge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogExampleActivityTest {
    private static String result(Activity activity) {
        // The activity's TextView is the first and only child of the content frame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void passedGateOpensSettingAndWrongAnswerCancels() {
        Activity activity = Robolectric.buildActivity(DialogExampleActivity.class).setup().get();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof ParentVerifyDialog && gate.isShowing());
        // The shared helper types the right product and advances the looper so the delayed check
        // runs.
        ParentVerifyDialogTest.answer(gate, true);
        Dialog setting = ShadowDialog.getLatestDialog();
        assertTrue(setting instanceof SkipTipDialog && setting.isShowing());
        assertFalse(gate.isShowing());
        // Choosing the skip option and pressing the button saves mode 2 and fires onConfirm.
        setting.findViewById(R.id.id_skip_choose_click).performClick();
        setting.findViewById(R.id.button).performClick();
        assertEquals("已保存跳过引导模式：2", result(activity));

        // A new activity, so that getLatestDialog returns its own freshly shown check dialog.
        activity = Robolectric.buildActivity(DialogExampleActivity.class).setup().get();
        ParentVerifyDialogTest.answer(ShadowDialog.getLatestDialog(), false);
        assertEquals("家长验证已取消", result(activity));
    }
}
