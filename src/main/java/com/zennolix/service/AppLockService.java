/*
 * Runs as a foreground service that checks the foreground app every 500 ms and opens
 * AppLockActivity when a package that AppLockPrefs marks as locked comes up, using one of three
 * lock modes read on each tick. The public static lockShowing and lockedPackage fields are open to
 * other classes, while lockPending, currentPackage and previousPackage carry what was on screen
 * from one tick to the next. A screen-off receiver locks the current app again, and a
 * package-added receiver passes newly installed apps through a Handler to an optional prompt
 * activity. onCreate registers both receivers and goes to the foreground, onStartCommand starts
 * polling, and onDestroy stops polling and unregisters both receivers.
 */
package com.zennolix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zennolix.activity.AppLockActivity;
import com.zennolix.activity.LockAppNewInstallActivity;
import com.zennolix.notification.NotificationActions;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;

public class AppLockService extends Service {

    private final static String TAG = "AppLockService";

    private ActivityManager activityManager;
    private BroadcastReceiver screenReceiver;
    /**
     * Set by lockApp when it launches the lock screen and cleared by dismissLockScreen. If the
     * foreground app changes while this is true, the lock screen is dismissed.
     */
    private boolean lockPending;
    private Handler pollHandler;
    /**
     * While true, lockApp and every lock mode skip launching the lock screen. It is cleared when
     * the foreground app changes and on screen off, and dismissLockScreen sets it.
     */
    public static boolean lockShowing = false;
    /**
     * The package most recently sent to the lock screen; it is set just before each lockApp call.
     */
    public static String lockedPackage = null;
    private SharedPreferences prefs;
    private String currentPackage;
    /**
     * Holds the value currentPackage had before the current tick, so it equals currentPackage on
     * every tick without a switch.
     */
    private String previousPackage;
    private String initialPackage;

    /**
     * 1048576 + 5 = 1048581, the message code that packageHandler matches on.
     */
    private static final int packageAddedMessage = (1 << 20) + 5;


    public static void launchLockScreen(Context context) {
        Log.d(TAG, "start lock screen activity");
        Intent lockIntent = new Intent(context, AppLockActivity.class);
        // NEW_TASK is needed because the context can be this service rather than an activity.
        // CLEAR_TOP clears any activities above an existing AppLockActivity in that task.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: clients get no binder.
        return null;
    }

    /**
     * The three modes re-lock in the same way, and mode 1 also calls resetFirstAppFlag first. A
     * re-lock happens only when lockShowing is true and currentPackage is locked.
     */
    private void handleScreenOff() {

        int lockMode = AppLockPrefs.getLockOption(getApplicationContext());

        switch (lockMode) {
            case 1:

                AppLockPrefs.resetFirstAppFlag(getApplicationContext());

                // lockShowing has to be cleared before lockApp, because lockApp does nothing while
                // it is true.
                if (lockShowing && AppLockPrefs.isLocked(getApplicationContext(), currentPackage)) {
                    lockShowing = false;
                    lockedPackage = currentPackage;
                    lockApp();
                }

                break;

            case 2:

                if (lockShowing && AppLockPrefs.isLocked(getApplicationContext(), currentPackage)) {
                    lockShowing = false;
                    lockedPackage = currentPackage;
                    lockApp();
                }

                break;

            case 3:

                if (lockShowing && AppLockPrefs.isLocked(getApplicationContext(), currentPackage)) {
                    lockShowing = false;
                    lockedPackage = currentPackage;
                    lockApp();
                }

                break;

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        screenReceiver = new ScreenStateReceiver();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Created in onCreate on the main thread, so the poll runnable runs on the main looper.
        pollHandler = new Handler();
        registerScreenReceiver();
        registerPackageReceiver();
        // Shows NotificationHelper's persistent notification so the service runs in the
        // foreground.
        startForegroundNotification();

    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a package: URI, so the filter matches only once this data
        // scheme is added.
        intentFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, intentFilter);
    }

    public void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        pollForegroundApp();
        if (intent != null) {
            // These actions come from NotificationHelper's start and stop methods.
            // stopForeground(true) removes the notification while the service and its polling keep
            // running.
            if (intent.getAction().equals(NotificationActions.ACTION_STOP_NOTIFI)) {
                stopForeground(true);
            } else if (intent.getAction().equals(NotificationActions.ACTION_START_NOTIFI)) {
                startForegroundNotification();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed. That restart
        // delivers a null intent, and the poll starts again all the same.
        return START_STICKY;

    }

    private void pollForegroundApp() {

        initialPackage = AppLockPrefs.getInitialPackage(this);

        pollHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns null or an empty string when nothing is found. The tick then does
                // nothing but still reschedules itself.
                String foregroundPackage = getForegroundPackage();
                if (!TextUtils.isEmpty(foregroundPackage)) {
                    // This app's own package, including its lock screen, is skipped, so showing
                    // the lock does not count as a switch and currentPackage stays on the locked
                    // app.
                    if (foregroundPackage.equals(getPackageName())) {
                        Logger.debug("xxxxxxxxxxx", foregroundPackage);
                    } else {
                        previousPackage = currentPackage;
                        if (TextUtils.isEmpty(currentPackage) || !currentPackage.equals(foregroundPackage)) {
                            // On a switch, a lock screen still pending is dismissed, and
                            // lockShowing is cleared so the new app can be locked.
                            currentPackage = foregroundPackage;
                            Logger.debug("xxxxxxxxxxx", foregroundPackage);

                            //check if new foreground app is not already unlocked by the
                            //lock screen activity but lock is still pending
                            if (lockPending) {
                                //dismiss lock screen
                                dismissLockScreen();
                            }
                            //reset this flag
                            lockShowing = false;
                        }

                        // The mode is read on every tick, so a settings change takes effect within
                        // 500 ms.
                        int lockMode = AppLockPrefs.getLockOption(getApplicationContext());

                        switch (lockMode) {
                            case 1:
                                //lock a locked app only if its first start is not recorded yet
                                if (!lockShowing) {
                                    // The key is per package, for example "start_first_app" +
                                    // "com.example.app". Mode 1 locks only while this boolean is
                                    // false.
                                    final String firstAppPref = "start_first_app" + foregroundPackage;
                                    boolean isFirstAppStarted = AppLockPrefs.getBoolean(getApplicationContext(), firstAppPref);
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundPackage) && !isFirstAppStarted) {
                                        lockedPackage = foregroundPackage;
                                        //lock the selected app
                                        lockApp();
                                    }
                                }
                                break;

                            case 2:
                                //lock again once the lock interval has passed
                                if (!lockShowing) {
                                    long locktime = AppLockPrefs.getDelayTime(getApplicationContext());
                                    long lastLockedPackageTime = AppLockPrefs.getLong(getApplicationContext(), foregroundPackage + "time_last");
                                    long currentTime = System.currentTimeMillis();
                                    // Example with a delay of 60000: last lock at 100000 and now
                                    // 150000 gives 50000, which is not above 60000, so no lock; at
                                    // 170000 the app is locked. A stored 0 means no time is
                                    // recorded, and that also locks. The previousPackage check
                                    // limits the lock to the tick on which the app arrived.
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundPackage) && (((currentTime - lastLockedPackageTime) > locktime) || lastLockedPackageTime == 0) && !currentPackage.equals(previousPackage)) {
                                        lockedPackage = foregroundPackage;
                                        lockApp();
                                    }
                                }
                                break;

                            case 3:
                                //lock whenever a locked app comes to the foreground
                                if (!lockShowing) {
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundPackage)) {
                                        lockedPackage = foregroundPackage;
                                        Logger.debug("xxxxxxxxxxx", foregroundPackage);
                                        lockApp();
                                    }
                                }
                                break;
                        }


                    }
                }

                // Reschedules on every tick, even an empty one; the loop ends only when onDestroy
                // removes the callbacks.
                pollHandler.postDelayed(this, 500);
            }
        });
    }

    private void startForegroundNotification() {
        // Put this Service in a foreground state,
        startForeground(NotificationHelper.notificationId, NotificationHelper.createNotification(getApplicationContext()));

    }

    /**
     * Sets lockPending before launching, so a switch to another app before unlocking dismisses the
     * lock screen.
     */
    private void lockApp() {
        Logger.log("LOCKKKKKKKKKKKKK");
        if (!lockShowing) {
            lockPending = true;
            launchLockScreen(this);
        }

    }

    /**
     * Message 11 goes to a live AppLockActivity.
     */
    private void dismissLockScreen() {
        // The static handler is null when no AppLockActivity has set it, and then nothing is sent.
        if (AppLockActivity.handler != null)
            AppLockActivity.handler.sendEmptyMessage(AppLockActivity.MSG_CLOSE_LOCK);
        lockShowing = true;
        lockPending = false;

    }

    private String getForegroundPackage() {

        //running tasks below API level 21, usage events from API level 21 on
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the package comes from the top activity of the most recent task.
            ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
            return (componentName != null) ? componentName.getPackageName() : "";
        } else {
            // From API 21 on, the usage stats path is used, which needs usage access granted to
            // this app.
            return queryForegroundPackage((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE));
        }
    }

    /**
     * Scans the last 10 s of usage events and keeps the last MOVE_TO_FOREGROUND. For example, A at
     * -8 s and then B at -2 s gives B. It returns null when the window has no such event, and then
     * currentPackage keeps its last value.
     */
    public String queryForegroundPackage(UsageStatsManager usm) {

        String foregroundPackageName = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                long currentTime = System.currentTimeMillis();
                UsageEvents usageEvents = usm.queryEvents(currentTime - 10000, currentTime);
                // One Event object is reused, and getNextEvent fills it on each step.
                UsageEvents.Event event = new UsageEvents.Event();
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        foregroundPackageName = event.getPackageName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return foregroundPackageName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Stops the poll loops, so no lock is launched by a stopped service.
        pollHandler.removeCallbacksAndMessages(null);

        if (screenReceiver != null) {
            // Both receivers were registered in onCreate, so both are unregistered here.
            unregisterReceiver(screenReceiver);
        }
        if (packageAddedReceiver != null) {
            unregisterReceiver(packageAddedReceiver);
        }
    }

    public BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update of an installed app comes as PACKAGE_ADDED marked as replacing: no new app.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The scheme-specific part of the package: URI is the bare package name.
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Message msg = packageHandler.obtainMessage(packageAddedMessage);
                final Bundle data = new Bundle();
                // The name travels in the message Bundle under "PackageName", the key that
                // handleMessage reads back.
                data.putString("PackageName", packageName);
                msg.setData(data);
                msg.sendToTarget();
            }
        }
    };

    private Handler packageHandler = new Handler() {

        /*
        Handle a newly installed app
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case packageAddedMessage:
                    String packageName = msg.getData().getString("PackageName");
                    // The prompt opens only for an app that is not already locked and only while
                    // the new-install dialog setting is on. The package is passed as the
                    // "install_app" extra.
                    if (!AppLockPrefs.isLocked(getApplicationContext(), packageName)) {
                        if (AppLockPrefs.isDialogEnabled(getApplicationContext())) {
                            getApplicationContext().startActivity(LockAppNewInstallActivity.createIntent(getApplicationContext()).putExtra("install_app", packageName));
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Screen on is only logged; screen off runs handleScreenOff.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "Screen ON");
            }

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handleScreenOff();
            }
        }
    }

}
