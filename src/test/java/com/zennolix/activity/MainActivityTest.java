package com.zennolix.activity;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;

import com.zennolix.fragment.HomeFragment;
import com.zennolix.fragment.PatternSetupFragment;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunSetsPasscodeAndShowsHome() {
        MainActivity activity = startMain();
        assertTrue(top(activity) instanceof PatternSetupFragment);

        type(top(activity).getView(), "1234");
        type(top(activity).getView(), "1234");

        assertTrue(AppLockPrefs.isLockEnabled(app()));
        assertEquals("1234", AppLockPrefs.getPasscode(app()));
        assertTrue(top(activity) instanceof HomeFragment);
    }
}
