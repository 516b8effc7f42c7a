/*
 * Robolectric tests of the Settings screen, opened from Home. openSettings stores passcode 1234,
 * types it, and records the click sounds the unlock made. tap clicks a row and returns whatever
 * view is on top afterwards, so navigation can be chained. Results are read from AppLockPrefs, row
 * switches and icons, toasts, dialogs, started activities and services. ClickCounter is installed
 * only where a test names it in @Config; elsewhere unlockClicks is not checked.
 */
package com.zennolix.fragment;

import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Counts the click sounds views play (Robolectric's own shadow drops them). */
    @Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
    public static class ClickCounter extends ShadowViewRootImpl {
        /**
         * Static so the shadow and the test share one count; it is reset before each stretch that
         * is measured.
         */
        static int clicks;

        @Implementation
        @Override
        public void playSoundEffect(int effectId) {
            clicks++;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The number of clicks heard while typing the four unlock keys.
     */
    private int unlockClicks;

    /** Home is unlocked with the passcode, then the drawer's Settings row is tapped. */
    private View openSettings() {
        setPasscode("1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Resetting here keeps sounds from activity setup out of the unlock count.
        ClickCounter.clicks = 0;
        type(top(activity).getView(), "1234");
        unlockClicks = ClickCounter.clicks;
        // Searched on the whole activity, not the top fragment, so the Settings row is found even
        // though it is not in the lock or Home view.
        return tap(activity.findViewById(R.id.viewSetting));
    }

    private View tap(View row) {
        row.performClick();
        idle();
        return top(activity).getView();
    }

    private static String text(int id) {
        return app().getString(id);
    }

    private static boolean checked(View screen, int id) {
        return ((Checkable) screen.findViewById(id)).isChecked();
    }

    static void back(View screen) {
        // Every ImageButton child of the toolbar is clicked; the navigation icon is expected to be
        // one.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    @Config(shadows = ClickCounter.class)
    public void soundAndVibrateRowsTurnKeyFeedbackOff() {
        View settings = openSettings();
        // Four keys in 1234 gave four click sounds, and the last vibration lasted 30 ms.
        assertEquals(4, unlockClicks);
        assertEquals(30, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());

        tap(settings.findViewById(R.id.viewSoundWhenTouch));
        tap(settings.findViewById(R.id.viewVibrateWhenTouch));
        assertFalse(checked(settings, R.id.scSound) || checked(settings, R.id.scVibrate));
        assertFalse(AppLockPrefs.isSoundEnabled(app()) || AppLockPrefs.isVibrationEnabled(app()));

        // Fully tears down the first activity; startMain builds a new one, and the new lock must
        // read the saved off settings.
        controller.pause().stop().destroy();
        activity = startMain();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ClickCounter.clicks = 0;
        assertTrue(top(activity) instanceof AppLockFragment);
        type(top(activity).getView(), "1");
        // One key press after restart plays no sound and starts no vibration.
        assertEquals(0, ClickCounter.clicks);
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void fingerprintRowOpensSystemSettingsUntilAFingerIsEnrolled() {
        // Hardware is reported present, but no finger is enrolled until later in the test.
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        View settings = openSettings();
        View row = settings.findViewById(R.id.viewEnableFinger);

        tap(row);
        // With no finger enrolled, the tap opens security settings and shows the toast instead of
        // enabling the row.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(text(R.string.no_finger_resigt), ShadowToast.getTextOfLatestToast());
        // With manufacturer Xiaomi, the tap opens the general settings screen instead.
        ShadowBuild.setManufacturer("Xiaomi");
        tap(row);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(AppLockPrefs.isFingerprintEnabled(app()));

        // Once one finger is enrolled, the same tap turns on both the preference and the switch.
        fingerprints.setDefaultFingerprints(1);
        tap(row);
        assertTrue(AppLockPrefs.isFingerprintEnabled(app()) && checked(settings, R.id.enb_finger));
    }

    @Test
    public void showDialogRowAsksForUsageAccessFirst() {
        View settings = openSettings();
        // While usage access is not allowed, the tap shows a request dialog and leaves the
        // preference off.
        usageAccess(AppOpsManager.MODE_IGNORED);
        tap(settings.findViewById(R.id.showDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.request_permit_usage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(AppLockPrefs.isDialogEnabled(app()));

        usageAccess(AppOpsManager.MODE_ALLOWED);
        tap(settings.findViewById(R.id.showDialog));
        assertTrue(AppLockPrefs.isDialogEnabled(app()) && checked(settings, R.id.enableDialog));
    }

    private static void usageAccess(int mode) {
        // Sets the usage-stats op for this app's own uid and package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app().getApplicationInfo().uid, app().getPackageName(), mode);
    }

    @Test
    public void modeLabelFollowsTheModeChosenInSetPassword() {
        View settings = openSettings();
        TextView mode = settings.findViewById(R.id.tvModePass);
        assertEquals(text(R.string.passcode), mode.getText().toString());

        // Settings, then Set password, then Modern; the pattern "1236" is drawn once as new here
        // and once more to confirm on the next line.
        draw(tap(tap(settings.findViewById(R.id.viewSetPass)).findViewById(R.id.viewModern)), "1236");
        draw(top(activity).getView(), "1236");
        assertEquals(20, AppLockPrefs.getPasswordMode(app()));
        back(top(activity).getView());
        // mode is still the TextView read earlier, so Settings kept its view and refreshed the
        // label on return.
        assertEquals(text(R.string.pattern), mode.getText().toString());
    }

    @Test
    public void lockOptionsAreSavedAndTheDelayAskedFor() {
        View settings = openSettings();
        View relock = tap(settings.findViewById(R.id.viewLockOption));
        // The relock options screen keeps its ad view hidden.
        assertEquals(View.GONE, relock.findViewById(R.id.adView).getVisibility());
        tap(relock.findViewById(R.id.viewLockOption1));
        assertOption(relock, 1);
        tap(relock.findViewById(R.id.viewLockOption3));
        // Option 3 saves at once; option 2 opens the delay dialog first, and cancelling it keeps
        // 3.
        tap(relock.findViewById(R.id.viewLockOption2));
        ShadowDialog.getLatestDialog().cancel();
        assertOption(relock, 3);

        // Dialog item i saves millis[i], e.g. item 3 saves 180000 ms; the last, 300000, later
        // shows as time_delay_5m.
        long[] millis = {10000, 30000, 60000, 180000, 300000};
        for (int i = 0; i < millis.length; i++) {
            tap(relock.findViewById(R.id.viewLockOption2));
            pickDelay(i);
            assertEquals(millis[i], AppLockPrefs.getDelayTime(app()));
        }
        back(relock);
        relock = tap(settings.findViewById(R.id.viewLockOption));
        assertOption(relock, 2);
        assertEquals(text(R.string.time_delay_5m), ((TextView) relock.findViewById(R.id.tvTimeDelay)).getText().toString());
    }

    private static void pickDelay(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** The saved option is the marked one. */
    private static void assertOption(View screen, int option) {
        assertEquals(option, AppLockPrefs.getLockOption(app()));
        // The marked icon is the one for the saved option, i.e. index option - 1.
        int[] icons = {R.id.ivOption1, R.id.ivOption2, R.id.ivOption3};
        for (int i = 0; i < 3; i++) {
            int res = shadowOf(((ImageView) screen.findViewById(icons[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i + 1 == option ? R.drawable.ic_rec_circular_button : R.drawable.ic_circle_outline, res);
        }
    }

    @Test
    public void statusBarOffIsSavedAndStopsTheNotification() {
        openSettings();
        AppLockPrefs.setStatusBarEnabled(true, app());
        // Clears earlier services so the next started service is the one caused by confirming.
        shadowOf(app()).clearStartedServices();
        ((SettingFragment) top(activity)).confirmTurnOffStatusBar();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppLockPrefs.isStatusBarEnabled(app()));
        // Turning the status bar off sends the service a stop-notification action.
        assertEquals("action_stop_notifi", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void closedScreensLeaveNoBackStackListenerBehind() {
        // The baseline is taken back on Home after one Settings visit, so listeners added once by
        // Home are already counted.
        back(openSettings());
        int listeners = backStackListeners();
        // Settings, then Set password, backed out twice, then the theme screen and back; an equal
        // count means each closed screen removed the listener it added.
        back(tap(tap(activity.findViewById(R.id.viewSetting)).findViewById(R.id.viewSetPass)));
        back(top(activity).getView());
        back(tap(activity.findViewById(R.id.theme)));
        assertTrue(top(activity) instanceof HomeFragment);
        assertEquals(listeners, backStackListeners());
    }

    private int backStackListeners() {
        // Reads a private field of the support FragmentManager by reflection, so this depends on
        // that field's name.
        return ReflectionHelpers.<List<?>>getField(activity.getSupportFragmentManager(), "mBackStackChangeListeners").size();
    }

    @Test
    public void toolbarShowsMoreAppsAndGoesBack() {
        View settings = openSettings();
        // The ad and the fingerprint row stay hidden; this test reports no fingerprint hardware.
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.viewEnableFinger).getVisibility());

        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_more_app, 0);
        idle();
        // The menu action shows a dialog fragment tagged "MoreAppsDialog" rather than changing the
        // top screen.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MoreAppsDialog"));
        back(settings);
        assertTrue(top(activity) instanceof HomeFragment);
    }
}
