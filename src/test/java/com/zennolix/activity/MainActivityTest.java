/*
 * Runs MainActivity's first start, when no passcode exists yet, and checks that the setup screen
 * saves a code only when two entries match.
 */
package com.zennolix.activity;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.bst.applock.R;
import com.zennolix.fragment.HomeFragment;
import com.zennolix.fragment.PatternSetupFragment;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunSetsPasscodeAndShowsHome() {
        MainActivity activity = startMain();
        assertTrue(top(activity) instanceof PatternSetupFragment);

        type(top(activity).getView(), "1234");
        // The same four digits typed twice confirm the code: the lock is enabled, 1234 is stored
        // and HomeFragment takes over.
        type(top(activity).getView(), "1234");

        assertTrue(AppLockPrefs.isLockEnabled(app()));
        assertEquals("1234", AppLockPrefs.getPasscode(app()));
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void firstRunMismatchAsksForANewCodeAndBackCloses() {
        MainActivity activity = startMain();
        // Eight digits in one call fill the entry and the confirmation with four each, as in the
        // test above; 1234 and 5678 differ.
        type(top(activity).getView(), "12345678");

        assertEquals(app().getString(R.string.error_new_passcode_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(AppLockPrefs.getPasscode(app()));
        TextView title = top(activity).getView().findViewById(R.id.title);
        assertEquals(app().getString(R.string.text_05), title.getText().toString());

        // Back from setup closes the app and leaves the lock off.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(AppLockPrefs.isLockEnabled(app()));
    }
}
