/*
 * Tests the skip-guide setting dialog. Its three marks show only the current mode, and tapping an
 * option moves the mark. The button saves the picked mode to AppConfig and calls the confirm
 * listener; the close image dismisses without saving. MARKS is indexed by mode value 0, 1 and 2.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.qpx.pinying.merge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SkipTipDialogTest {
    private static final int[] MARKS = {R.id.id_firsttime_not_skip_choose, R.id.id_not_skip_choose, R.id.id_skip_choose};

    private final SkipTipDialog dialog =
            new SkipTipDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    private int confirmed = 0;
    private int dismissed = 0;

    private void assertMarked(int mode) {
        for (int i = 0; i < MARKS.length; i++) {
            // The mark for the given mode must be VISIBLE and the others GONE, not merely
            // INVISIBLE.
            assertEquals(i == mode ? View.VISIBLE : View.GONE, dialog.findViewById(MARKS[i]).getVisibility());
        }
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        // Drains the main looper so work posted by the click, such as the dismiss callback, has
        // run before asserting.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmSavesPickedModeAndCloseKeepsIt() {
        // AppConfig is a shared singleton, so the test sets its own starting mode instead of
        // relying on the default.
        AppConfig.getInstance().setSkipMode(1);
        dialog.setListener(() -> confirmed++);
        dialog.setOnDismissAction(() -> dismissed++);
        assertMarked(1);

        click(R.id.id_skip_choose_click);
        assertMarked(2);
        click(R.id.button);
        assertEquals(2, AppConfig.getInstance().getSkipMode());
        assertEquals(1, confirmed);
        assertEquals(1, dismissed);
        assertFalse(dialog.isShowing());

        // Reopening marks the saved mode 2.
        dialog.show();
        assertMarked(2);
        click(R.id.id_firsttime_not_skip_choose_click);
        assertMarked(0);
        // Closing keeps the saved 2 although 0 was picked; only the dismiss action runs again.
        click(R.id.imageView2);
        assertEquals(2, AppConfig.getInstance().getSkipMode());
        assertEquals(1, confirmed);
        assertEquals(2, dismissed);
        assertFalse(dialog.isShowing());
    }
}
