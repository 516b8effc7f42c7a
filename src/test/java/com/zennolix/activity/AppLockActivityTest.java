/*
 * Drives the lock screen activity under Robolectric and checks the overlay view it leaves behind.
 * Unlocking with a passcode, a pattern or a fingerprint removes the overlay, a wrong entry keeps
 * it and adds a failure, and Back sends the user home. setUp resets the service's static lock
 * flags before each test, sets a passcode of 1234 and installs APP, so every test starts from the
 * same shared state. Each test builds the activity through lock() or the same builder, then works
 * on overlay(), which the tests expect to be null once the lock is gone.
 */
package com.zennolix.activity;

import static com.zennolix.LockTestSupport.*;
import static com.zennolix.service.AppLockServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bst.applock.R;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.service.AppLockService;
import com.zennolix.util.FailureTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Before
    public void setUp() {
        // The service flags are static and outlive each test, so they are set back here; the
        // passcode test later expects lockShowing to read true after an unlock.
        AppLockService.lockShowing = false;
        AppLockService.lockedPackage = APP;
        setPasscode("1234");
        install(APP);
    }

    /**
     * Runs the full create, start and resume sequence and returns the activity; the lock view
     * itself is reached through overlay(), not through this activity.
     */
    private static AppLockActivity lock() {
        return Robolectric.buildActivity(AppLockActivity.class).setup().get();
    }

    @Test
    public void passcodeRemovesLockAndStampsUnlock() {
        AppLockPrefs.setLockOption(2, app());
        AppLockActivity activity = lock();
        View overlay = overlay();
        assertNotNull(((ImageView) overlay.findViewById(R.id.ivAppLock)).getDrawable());
        int color = ((ColorDrawable) overlay.getBackground()).getColor();
        // Each colour channel is checked with a tolerance of 8, so small rounding in the
        // background colour still passes.
        assertEquals(0x8e, Color.red(color), 8);
        assertEquals(0xaa, Color.blue(color), 8);

        type(overlay, "1111");
        // One wrong code counts one failure and leaves the very same overlay on screen.
        assertEquals(1, AppLockPrefs.getLong(app(), FailureTracker.KEY_FAILURES));
        assertSame(overlay, overlay());

        type(overlay, "1234");
        // The right code removes the overlay, finishes the activity and stores a positive unlock
        // time under APP followed by time_last.
        assertNull(overlay());
        assertTrue(activity.isFinishing());
        assertTrue(AppLockService.lockShowing);
        assertTrue(AppLockPrefs.getLong(app(), APP + "time_last") > 0);
    }

    @Test
    public void patternOnSavedThemeUnlocksOnce() {
        AppLockPrefs.setLockOption(1, app());
        AppLockPrefs.setPasswordMode(20, app());
        AppLockPrefs.setPattern("123", app());
        AppLockPrefs.setBackgroundIndex(3, app());
        lock();
        View overlay = overlay();
        // With a saved background index, the overlay is drawn from a bitmap instead of a plain
        // colour.
        assertTrue(overlay.getBackground() instanceof BitmapDrawable);

        draw(overlay, "78");
        assertEquals(app().getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppLockPrefs.getLong(app(), FailureTracker.KEY_FAILURES));

        draw(overlay, "123");
        assertNull(overlay());
        // A pattern unlock also sets the start_first_app flag for APP.
        assertTrue(AppLockPrefs.getBoolean(app(), "start_first_app" + APP));
    }

    @Test
    public void backGoesToLauncherAndRemovesLock() {
        lock();
        // Only the ACTION_UP half of the key is sent to the overlay; that is enough to start the
        // home screen and drop the lock.
        overlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(overlay());
    }

    /** A finger enrolled and preferred, with or without a sensor that reports it. */
    private static ShadowFingerprintManager enrolled(boolean sensor) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        fm.setIsHardwareDetected(sensor);
        fm.setHasEnrolledFingerprints(true);
        AppLockPrefs.setFingerprintEnabled(app(), true);
        return fm;
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowFingerprintManager fm = enrolled(true);
        lock();
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.icon_finger).getVisibility());
        fm.authenticationSucceeds();
        idle();
        assertNull(overlay());
    }

    @Test
    public void enrolledFingerWithoutSensorShowsOnlyTheKeypad() {
        enrolled(false);
        // The activity is paused and stopped right after setup; the overlay outlives it and still
        // takes the keypad entry below.
        Robolectric.buildActivity(AppLockActivity.class).setup().pause().stop();
        // With a finger enrolled but no sensor reported, the style switch stays invisible and the
        // keypad is the only input.
        assertEquals(View.INVISIBLE, overlay().findViewById(R.id.change_style_icon).getVisibility());
        type(overlay(), "1234");
        assertNull(overlay());
    }
}
