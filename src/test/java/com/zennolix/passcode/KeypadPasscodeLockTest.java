/*
 * Checks the four-dot indicator of the keypad lock MainActivity shows when passcode 1234 is
 * stored. dots turns each dot's drawable resource into one letter so whole states compare as
 * strings.
 */
package com.zennolix.passcode;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.fragment.AppLockFragment;
import com.zennolix.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeypadPasscodeLockTest {

    /** One letter a dot: E empty, F filled, W wrong. */
    private static String dots(View lock) {
        ViewGroup dots = lock.findViewById(R.id.dots);
        StringBuilder sb = new StringBuilder();
        // Letters follow child order, so the first letter is the first digit's dot.
        for (int i = 0; i < dots.getChildCount(); i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            sb.append(res == R.drawable.dot_filled ? 'F' : res == R.drawable.dot_wrong ? 'W' : 'E');
        }
        return sb.toString();
    }

    @Test
    public void keysFillDotsDeleteRemovesWrongCodeMarksAndClears() {
        setPasscode("1234");
        MainActivity activity = startMain();
        View lock = top(activity).getView();
        assertEquals("EEEE", dots(lock));
        type(lock, "12");
        assertEquals("FFEE", dots(lock));
        // No idle follows, so delete is expected to update the dots at once.
        lock.findViewById(R.id.key_delete).performClick();
        assertEquals("FEEE", dots(lock));
        // "1" plus "999" completes the wrong code 1999, which marks all four dots wrong.
        type(lock, "999");
        assertEquals("WWWW", dots(lock));
        assertTrue(top(activity) instanceof AppLockFragment);
        type(lock, "1");
        // The first key after a wrong code clears the wrong marks and counts as a new first digit.
        assertEquals("FEEE", dots(lock));
        type(lock, "234");
        // The remaining three digits complete 1234 and open Home.
        assertTrue(top(activity) instanceof HomeFragment);
    }
}
