/*
 * Checks the lock screen that MainActivity shows before its home screen. It covers keypad, pattern
 * and fingerprint unlocks, the failure count, the relock after a stop, and the thirty-second
 * fingerprint lockout countdown driven by CountTimeService through TickDispatcher. Time is moved
 * with advance(), which runs the main looper's clock forward, so delayed message resets and
 * countdown ticks fire on demand. finger() configures the fingerprint shadow and enables
 * fingerprint unlock in the preferences, and lockOut() raises an authentication error straight on
 * the shadow's pending callback. Most tests set a passcode before starting MainActivity and read
 * texts and icons from whichever fragment is on top.
 */
package com.zennolix.fragment;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.service.CountTimeService;
import com.zennolix.service.TickDispatcher;
import com.zennolix.util.FailureTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppLockFragmentTest {

    private static void advance(int ms) {
        // Messages due within ms run in time order, so timed UI changes become visible at exact
        // points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity lockedMain() {
        // Clearing the unlocked flag makes the next start show AppLockFragment, which the helper
        // asserts.
        AppLockPrefs.setUnlocked(false, app());
        MainActivity activity = startMain();
        assertTrue(top(activity) instanceof AppLockFragment);
        return activity;
    }

    private static boolean filterShown(MainActivity activity) {
        // The all-apps filter item is hidden on the lock screen and visible on Home, which the
        // tests use to tell the two apart.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_all).isVisible();
    }

    private static ShadowFingerprintManager finger(boolean hardware, int fingers) {
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(hardware);
        // fingers sets how many enrolled fingerprints the shadow reports; zero means none.
        fm.setDefaultFingerprints(fingers);
        AppLockPrefs.setFingerprintEnabled(app(), true);
        return fm;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity activity) {
        ImageView swirl = top(activity).getView().findViewById(R.id.icon_finger);
        // Returns the resource id the swirl's drawable was created from, so tests can compare
        // icons by id.
        return shadowOf(swirl.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedSecretOfEveryStyleUnlocksAndWrongOneStaysLocked() {
        setPasscode("1234");
        // Each of the six passcode styles gets one wrong entry and one right entry on a fresh
        // locked start.
        for (int style = 1; style <= 6; style++) {
            AppLockPrefs.setPasscodeStyle(style, app());
            MainActivity activity = lockedMain();
            assertFalse(filterShown(activity));
            type(top(activity).getView(), "1111");
            assertTrue(top(activity) instanceof AppLockFragment);
            assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
            type(top(activity).getView(), "1234");
            assertTrue(top(activity) instanceof HomeFragment);
            assertTrue(filterShown(activity));
        }
        // With a pattern saved and the password mode set to 20, the lock takes a drawn pattern;
        // both pattern styles are tried.
        AppLockPrefs.setPattern("1235", app());
        AppLockPrefs.setPasswordMode(20, app());
        for (int style = 1; style <= 2; style++) {
            AppLockPrefs.setPatternStyle(style, app());
            MainActivity activity = lockedMain();
            draw(top(activity).getView(), "1236");
            assertTrue(top(activity) instanceof AppLockFragment);
            draw(top(activity).getView(), "1235");
            assertTrue(top(activity) instanceof HomeFragment);
        }
        // Failures add up across starts and are not cleared by the successful unlocks: six wrong
        // codes plus two wrong patterns give 8.
        assertEquals(8, AppLockPrefs.getLong(app(), FailureTracker.KEY_FAILURES));
        MainActivity activity = lockedMain();
        // Back on the lock screen closes the app instead of reaching Home.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relocksOnlyWhenThreeSecondsPassedSinceHomeStopped() {
        setPasscode("1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // After one unlock, stopping and restarting with no time passed keeps Home on top.
        type(top(controller.get()).getView(), "1234");
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(top(controller.get()) instanceof HomeFragment);
        relock(controller);
        assertTrue(top(controller.get()) instanceof AppLockFragment);
    }

    @Test
    public void fingerprintPanelSwitchesAndAFingerUnlocks() {
        ShadowFingerprintManager fm = finger(true, 1);
        setPasscode("1234");
        MainActivity activity = startMain();
        View root = top(activity).getView();
        View fingerPanel = (View) root.findViewById(R.id.icon_finger).getParent();
        // With hardware and one enrolled finger, the finger panel shows first and the keypad is
        // hidden; each click on change_style_lock swaps them.
        assertTrue(fingerPanel.isShown());
        assertFalse(root.findViewById(R.id.key_1).isShown());
        root.findViewById(R.id.change_style_lock).performClick();
        assertFalse(fingerPanel.isShown());
        assertTrue(root.findViewById(R.id.key_1).isShown());
        root.findViewById(R.id.change_style_lock).performClick();
        assertTrue(fingerPanel.isShown());

        // A failed finger shows the error text and icon for 500 ms, after which the prompt text
        // and the normal icon return.
        fm.authenticationFails();
        assertEquals("Fingerprint not recognized", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_error, icon(activity));
        advance(500);
        assertEquals("Touch the fingerprint sensor", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_white_24dp, icon(activity));
        fm.authenticationSucceeds();
        idle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void withoutHardwareOrFingerOnlyTheKeypadShows() {
        setPasscode("1234");
        for (int hardware = 0; hardware <= 1; hardware++) {
            // No sensor with a finger enrolled, then a sensor with none.
            finger(hardware == 1, 1 - hardware);
            MainActivity activity = lockedMain();
            View root = top(activity).getView();
            assertFalse(root.findViewById(R.id.icon_finger).isShown());
            assertFalse(root.findViewById(R.id.change_style_lock).isShown());
            assertTrue(root.findViewById(R.id.key_1).isShown());
        }
    }

    private static void lockOut() {
        // Reaches the shadow's pending authentication callback through reflection and reports an
        // error on it directly.
        ReflectionHelpers.<FingerprintManager.AuthenticationCallback>getStaticField(
                ShadowFingerprintManager.class, "pendingCallback").onAuthenticationError(7, "Too many attempts");
    }

    @Test
    public void lockoutCountsDownThirtySecondsThenPromptsAgain() {
        ShadowFingerprintManager fm = finger(true, 1);
        setPasscode("1234");
        MainActivity activity = startMain();
        // Earlier started services are cleared, so the next started service read below is the one
        // the lockout starts.
        shadowOf(app()).clearStartedServices();
        lockOut();
        assertEquals("Too many attempts. Try again later", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_error, icon(activity));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CountTimeService.class.getName(), started.getComponent().getClassName());
        // The service is built and started by hand with the intent the fragment sent, so its ticks
        // run on the paused main looper.
        Robolectric.buildService(CountTimeService.class, started).create().startCommand(0, 1);

        // Each second shows the remaining time: after the first 1000 ms the view reads 00:30,
        // after the thirtieth it reads 00:01.
        for (int second = 30; second >= 1; second--) {
            advance(1000);
            assertEquals(String.format("00:%02d", second), text(activity, R.id.count_down_view));
        }
        // 1100 ms more passes the final tick: the countdown text clears, and the fingerprint
        // prompt is back and accepts a finger.
        advance(1100);
        assertEquals("", text(activity, R.id.count_down_view));
        assertEquals("Touch the fingerprint sensor", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_white_24dp, icon(activity));
        fm.authenticationSucceeds();
        idle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void keypadUnlockDuringLockoutEndsTheCountdownWithTheScreen() {
        finger(true, 1);
        setPasscode("1234");
        MainActivity activity = startMain();
        shadowOf(app()).clearStartedServices();
        lockOut();
        Robolectric.buildService(CountTimeService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 1);
        View root = top(activity).getView();
        root.findViewById(R.id.change_style_lock).performClick();
        // Unlocking on the keypad mid-countdown removes the tick listener and stops
        // CountTimeService; a further second leaves Home untouched.
        type(root, "1234");
        assertTrue(top(activity) instanceof HomeFragment);
        assertNull(TickDispatcher.getInstance().getListener());
        assertEquals(CountTimeService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        advance(1000);
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void lockoutMessageOutlastsTheLastBadFingerUntilTickZero() {
        ShadowFingerprintManager fm = finger(true, 1);
        setPasscode("1234");
        MainActivity activity = startMain();
        fm.authenticationFails();
        lockOut();
        // The failed finger before the lockout had a 500 ms reset due, yet after 500 ms the
        // lockout text and error icon remain.
        advance(500);
        assertEquals("Too many attempts. Try again later", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_error, icon(activity));
        // A tick of 0 ends the lockout; a failure after that returns to the prompt after 500 ms as
        // usual.
        TickDispatcher.getInstance().getListener().onTick(0);
        advance(100);
        fm.authenticationFails();
        advance(500);
        assertEquals("Touch the fingerprint sensor", text(activity, R.id.text_unlock));
        assertEquals(R.drawable.ic_fingerprint_white_24dp, icon(activity));
    }
}
