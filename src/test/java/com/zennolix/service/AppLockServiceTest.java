/*
 * Robolectric tests that drive AppLockService by adding foreground events to the shadow
 * UsageStatsManager and running the main looper, then checking whether AppLockActivity was
 * started. setUp clears the static lock state, sets passcode 1234 and marks the mail package
 * locked with an icon, so every test starts from one locked app. The helpers work in a chain:
 * front adds an event and runs the looper 500 ms so the service's poll sees it, lockStarted uses
 * up the next started activity, and unlock opens the lock screen and types the passcode. The tests
 * cover the notification, sticky restarts, the lock options, screen-off relocking, switching apps
 * while a lock is pending or open, and the new-install prompt.
 */
package com.zennolix.service;

import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static com.zennolix.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bst.applock.R;
import com.zennolix.View.BackButtonAwareLayout;
import com.zennolix.activity.AppLockActivity;
import com.zennolix.activity.LockAppNewInstallActivity;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    /**
     * The one app locked in setUp. HOME is never locked and serves to take the front away; CHAT is
     * locked only in the direct-switch test.
     */
    public static final String APP = "com.example.mail";
    static final String HOME = "com.example.launcher";
    static final String CHAT = "com.example.chat";

    @Before
    public void setUp() {
        // These are static fields of the service and activity, so they survive from one test to
        // the next in the same process; reset here so an earlier test's locked package or handler
        // cannot change the next result.
        AppLockService.lockShowing = false;
        AppLockService.lockedPackage = null;
        AppLockActivity.handler = null;
        setPasscode("1234");
        AppLockPrefs.setLocked(app(), APP, true);
        install(APP);
    }

    /** An installed app with a purple (#8e24aa) icon, which the lock screen shows. */
    public static void install(String pkg) {
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, app().getDrawable(R.drawable.s3));
    }

    /** The app moves to the front; the next 500 ms poll reads it. */
    static void front(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped 1 ms before now, so it already lies in the past when the poll runs.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static Intent nextActivity() {
        // Robolectric removes the intent it returns, so each call uses up one started activity;
        // null means nothing was started since the last call.
        return shadowOf(app()).getNextStartedActivity();
    }

    static boolean lockStarted() {
        Intent intent = nextActivity();
        // Only a start of AppLockActivity counts. A null intent or any other activity gives false,
        // and in both cases that start is used up.
        return intent != null && intent.getComponent().getClassName().equals(AppLockActivity.class.getName());
    }

    /** Opens the started lock screen and types the passcode on its overlay. */
    static void unlock() {
        Robolectric.buildActivity(AppLockActivity.class).setup();
        // Must match the passcode set in setUp; any other code would leave the app locked and
        // break the steps after unlock.
        type(overlay(), "1234");
    }

    /** The lock window added over other apps, or null. */
    public static View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // The first BackButtonAwareLayout among the windows added through the window manager
        // counts as the lock window; other added views are skipped.
        for (View view : wm.getViews()) {
            if (view instanceof BackButtonAwareLayout) {
                return view;
            }
        }
        return null;
    }

    static void startService() {
        // Built with the action that the notification test shows posts notification 999; create
        // followed by startCommand runs the same lifecycle the system would.
        Robolectric.buildService(AppLockService.class, new Intent("action_start_notifi")).create().startCommand(0, 1);
    }

    @Test
    public void homeStartsServiceWithNotification() {
        startMain();
        // startMain must have started AppLockService. Its intent is reused to build the service,
        // so the test runs the same start that the app sent.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(999);
        assertEquals("app_lock", n.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Stop and start actions sent to the same running service remove and repost notification
        // 999, so the notification toggles without the service being recreated.
        service.withIntent(new Intent("action_stop_notifi")).startCommand(0, 2);
        assertNull(shadowOf(nm).getNotification(999));
        service.withIntent(new Intent("action_start_notifi")).startCommand(0, 3);
        assertNotNull(shadowOf(nm).getNotification(999));
    }

    @Test
    public void destroyedServiceStopsPollingAndAStickyRestartPollsAgain() {
        // Destroying the service right after it starts must stop its polling, so the later
        // foreground event for the locked app starts nothing.
        Robolectric.buildService(AppLockService.class, new Intent("action_start_notifi")).create().startCommand(0, 1).destroy();
        front(APP);
        assertNull(nextActivity());
        // The system passes a null intent when it restarts a sticky service; calling
        // onStartCommand with null checks that polling resumes even without the start action.
        Robolectric.buildService(AppLockService.class).create().get().onStartCommand(null, 0, 1);
        front(APP);
        assertTrue(lockStarted());
    }

    @Test
    public void locksLockedAppEveryTimeItComesToFront() {
        startService();
        // The app's own package and an unlocked package come to the front first; neither may start
        // the lock screen.
        front(app().getPackageName());
        front("com.example.free");
        assertNull(nextActivity());
        front(APP);
        assertTrue(lockStarted());
        unlock();
        // While the unlocked app stays in front, no new lock starts. Only after another app (HOME)
        // has taken the front does a return to APP lock it again.
        front(APP);
        assertNull(nextActivity());
        front(HOME);
        front(APP);
        assertTrue(lockStarted());
    }

    @Test
    public void optionOneLocksUntilUnlockedOnceUntilScreenOff() {
        AppLockPrefs.setLockOption(1, app());
        // The entry is the prefix start_first_app followed directly by the package name, here
        // start_first_app plus com.example.mail.
        AppLockPrefs.putStartAppSet(app(), Collections.singleton("start_first_app" + APP));
        startService();
        front(APP);
        assertTrue(lockStarted());
        unlock();
        front(HOME);
        front(APP);
        assertNull(nextActivity());
        // Before screen off, returning to APP started nothing; after the broadcast the same
        // foreground event locks it again.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        front(APP);
        assertTrue(lockStarted());
    }

    @Test
    public void optionTwoRelocksAfterTheDelayAndOnScreenOff() {
        AppLockPrefs.setLockOption(2, app());
        // Option 2 with a delay of 60000 ms. The per-package time_last value is compared with now
        // to decide whether to lock.
        AppLockPrefs.setDelayTime(app(), 60000);
        startService();
        // A last use 55000 ms ago is still inside the delay, so no lock starts. At 60001 ms it is
        // 1 ms past the delay, so the next front locks.
        AppLockPrefs.putLong(app(), APP + "time_last", System.currentTimeMillis() - 55000);
        front(APP);
        assertNull(nextActivity());
        front(HOME);
        AppLockPrefs.putLong(app(), APP + "time_last", System.currentTimeMillis() - 60001);
        front(APP);
        assertTrue(lockStarted());
        unlock();
        front(APP);
        assertNull(nextActivity());
        // With option 2, screen off locks the app already in front, with no new foreground event;
        // idle lets the broadcast's work run first.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(lockStarted());
    }

    @Test
    public void switchWhileLockPendingDismissesIt() {
        startService();
        front(APP);
        assertTrue(lockStarted());
        // The lock screen is set up but not yet unlocked when HOME comes to the front. The service
        // must remove the overlay and finish the activity, and a return to APP locks again.
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        front(HOME);
        assertNull(overlay());
        assertTrue(lock.isFinishing());
        front(APP);
        assertTrue(lockStarted());
    }

    @Test
    public void directSwitchFromUnlockedAppLocksTheNext() {
        AppLockPrefs.setLocked(app(), CHAT, true);
        startService();
        front(APP);
        assertTrue(lockStarted());
        unlock();
        front(CHAT);
        assertTrue(lockStarted());
        // lockedPackage follows the newly locked app, so a direct switch retargets the lock screen
        // at CHAT rather than keeping APP.
        assertEquals(CHAT, AppLockService.lockedPackage);
    }

    @Test
    public void screenOffRelocksAppInFrontForOverTenSeconds() {
        startService();
        front(APP);
        assertTrue(lockStarted());
        unlock();
        // Cleared so the check after screen off proves that the service sets it again.
        AppLockService.lockedPackage = null;
        // The foreground event moves back 11 s, out of the window the poll reads.
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).simulateTimeChange(-11000);
        // APP came to the front 11 s earlier, outside what the poll reads, yet screen off must
        // still lock it and set lockedPackage to it.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(lockStarted());
        assertEquals(APP, AppLockService.lockedPackage);
    }

    @Test
    public void newAppPromptLocksOrLeavesIt() {
        // Turns on the prompt for new installs; prompt() below expects it to open after each
        // install broadcast.
        AppLockPrefs.setDialogEnabled(true, app());
        startService();
        // Cancel leaves the new package unlocked, and Lock then locks the same package.
        assertFalse(prompt("com.example.new", R.id.btnCancel));
        assertTrue(prompt("com.example.new", R.id.btnLock));
        // APP is already locked in setUp, so installing it again must bring up no prompt.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP)));
        idle();
        assertNull(nextActivity());
    }

    /** Installs pkg, taps the button on the prompt it brings up; says whether pkg is then locked. */
    private static boolean prompt(String pkg, int button) {
        // The package travels in a package: URI. idle runs the receiver, which starts the prompt
        // activity, before the next started intent is read.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
        Intent intent = nextActivity();
        // The prompt gets the package in its install_app extra. The same intent builds the
        // activity, so it sees that extra.
        assertEquals(pkg, intent.getStringExtra("install_app"));
        LockAppNewInstallActivity activity = Robolectric.buildActivity(LockAppNewInstallActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        // Either button must close the prompt, whatever it chose.
        assertTrue(activity.isFinishing());
        return AppLockPrefs.isLocked(app(), pkg);
    }
}
