/*
 * Tests the parent check dialog, which shows two factors and takes their product tapped on digit
 * keys. About 500 ms after input, a right answer calls onPass and leaves the dialog open, while a
 * wrong one plays the error sound, calls cancel and dismisses. Listener calls are recorded in
 * order, so each showing's outcome is checked by index. answer is shared with
 * DialogExampleActivityTest.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.widget.TextView;

import com.qpx.pinying.merge.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParentVerifyDialogTest {
    /**
     * The key for digit d sits at index d - 1; there is no key for 0.
     */
    private static final int[] DIGIT_KEYS = {R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4,
            R.id.txt_5, R.id.txt_6, R.id.txt_7, R.id.txt_8, R.id.txt_9};

    private final List<String> calls = new ArrayList<>();
    private ParentVerifyDialog dialog;

    /**
     * Reads both factor texts and multiplies them to get the expected answer.
     */
    private static int product(Dialog gate) {
        return Integer.parseInt(((TextView) gate.findViewById(R.id.txt_factor1)).getText().toString())
                * Integer.parseInt(((TextView) gate.findViewById(R.id.txt_factor2)).getText().toString());
    }

    /**
     * Types the product of the shown factors, or one whose last digit is wrong, and lets the 500 ms check run.
     */
    static void answer(Dialog gate, boolean right) {
        int product = product(gate);
        if (!right) {
            // Changes only the last digit, keeping the length and adding no 0. A 9 becomes 1 (19
            // to 11), and any other d becomes d + 1 (12 to 13).
            product += product % 10 == 9 ? -8 : 1;
        }
        for (char digit : String.valueOf(product).toCharArray()) {
            gate.findViewById(DIGIT_KEYS[digit - '1']).performClick();
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ParentVerifyDialog(activity);
        dialog.setListener(new ParentVerifyDialog.VerifyListener() {
            @Override
            public void onPass() {
                calls.add("pass");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        });
    }

    @Test
    public void rightAnswerPassesOnEveryShowing() {
        // problems are random: enough showings to meet one- and two-digit products
        for (int i = 0; i < 30; i++) {
            dialog.show();
            answer(dialog, true);
            assertEquals("pass", calls.get(i));
            assertTrue(dialog.isShowing());
            // Dismissing and draining the looper before the next show lets each round answer the
            // factors of its own showing.
            dialog.dismiss();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(30, calls.size());
    }

    @Test
    public void wrongAnswerPlaysErrorSoundAndCancelsOnEveryShowing() {
        for (int i = 0; i < 3; i++) {
            dialog.show();
            // Taken after each show, so the play check looks at the pool used by that showing.
            SoundPool soundPool = dialog.soundPool;
            answer(dialog, false);
            assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.parent_verify_error));
            assertEquals("cancel", calls.get(i));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void oneDigitProductTakesOnlyTheFirstTap() {
        int product;
        // Shows again until the random product has one digit.
        do {
            dialog.show();
            product = product(dialog);
        } while (product >= 10);
        // The first tap is the full answer. The second hits another key (index product % 9: 3 taps
        // key 4, 9 taps key 1) and must not add a second result.
        dialog.findViewById(DIGIT_KEYS[product - 1]).performClick();
        dialog.findViewById(DIGIT_KEYS[product % 9]).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[pass]", calls.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closeButtonCancels() {
        dialog.show();
        // Cancels at once, with no looper advance needed.
        dialog.findViewById(R.id.img_closedialog).performClick();
        assertEquals("[cancel]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
