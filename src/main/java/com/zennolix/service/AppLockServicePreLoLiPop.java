/*
 * Keeps a sticky foreground service that polls every half second for the app in front and covers
 * locked apps with a full-screen passcode or pattern overlay added through WindowManager. Each
 * poll reads the foreground package and decides by the lock option (1, 2 or 3) whether to show the
 * overlay. It records the target in the static lockedPackage. A correct entry sets the static
 * unlocked flag and removes the overlay, and any change of foreground app clears that flag again.
 * Screen-off broadcasts re-show the overlay for an app that was unlocked, and package-added
 * broadcasts go to a handler that may offer to lock the new app. Receivers are registered in
 * onCreate and unregistered, together with the poll and overlay, in onDestroy.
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zennolix.View.BackButtonAwareLayout;
import com.zennolix.activity.LockAppNewInstallActivity;
import com.zennolix.notification.NotificationActions;
import com.zennolix.customview.ToastUtils;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.BasePatternView;
import com.zennolix.passcode.classic.ClassicPasscodeLock;
import com.zennolix.passcode.classic.ClassicPatternLock;
import com.zennolix.passcode.classic.PasscodeVariantLock;
import com.zennolix.passcode.modern.CircleKeypadLock;
import com.zennolix.passcode.modern.DigitPasscodeLock;
import com.zennolix.passcode.modern.LoveLayoutLock;
import com.zennolix.passcode.modern.ModernPatternLock;
import com.zennolix.passcode.modern.PassLockView;
import com.zennolix.util.FailureTracker;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;
import com.zennolix.util.PaletteHelper;
import com.zennolix.util.ThemeRegistry;
import com.bst.applock.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

import locker.android.lockpattern.widget.LockPatternView;

public class AppLockServicePreLoLiPop extends Service {
    private static final String TAG = "AppLockService";
    /**
     * Message code sent by packageReceiver and switched on by installHandler; it only has to match
     * between the two.
     */
    private static final int MSG_PACKAGE_ADDED = 1048581;
    /**
     * Package the poll last saw in front, other than this app; compared on each poll to detect a
     * switch.
     */
    private String currentPackage;
    /**
     * Value of currentPackage before the latest poll updated it, so it equals currentPackage on
     * every poll except the one where the foreground app changed, which lock option 2 relies on.
     */
    private String lastPackage;
    private Handler handler;
    private WindowManager windowManager;
    /**
     * Controller of the last passcode overlay built, kept so onDestroy can release it; patternLock
     * below plays the same role for patterns.
     */
    private BasePasscodeView passcodeLock;
    private BasePatternView patternLock;
    /**
     * One set of overlay parameters reused for every show; the setup methods change its
     * orientation before the overlay is added.
     */
    private WindowManager.LayoutParams layoutParams;
    private ActivityManager activityManager;
    /**
     * View produced by the last setupPasscodeLock or setupPatternLock call; showLockScreen
     * attaches it only when it is non-null.
     */
    private View lockView;
    private BroadcastReceiver screenReceiver;
    private String defaultPackage = "";
    /**
     * True while overlayLayout is attached to the window; it stops a second overlay being added
     * and makes hideLockScreen do nothing when no overlay is shown.
     */
    private boolean lockShown;
    private BackButtonAwareLayout overlayLayout;
    public static boolean unlocked = false; // set once the user unlocks the current app
    /**
     * Package the current or last overlay was shown for; the unlock callbacks and the screen-off
     * receiver read it, so it stays set after the overlay is hidden.
     */
    public static String lockedPackage = null;
    /**
     * Forwards each new install to installHandler as a message carrying the package name under the
     * PackageName key.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PACKAGE_ADDED carries a package: URI, so its scheme-specific part is the bare
            // package name.
            // An update of an installed app comes as PACKAGE_ADDED marked as replacing: no new app.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Message msg = installHandler.obtainMessage(MSG_PACKAGE_ADDED);
                Bundle data = new Bundle();
                data.putString("PackageName", packageName);
                msg.setData(data);
                msg.sendToTarget();
            }
        }
    };
    /**
     * Offers to lock a newly installed app. When the app is not yet locked and the new-install
     * dialog preference is on, it starts LockAppNewInstallActivity with the package under
     * install_app. Already locked packages and other message codes are ignored.
     */
    private Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PACKAGE_ADDED:
                    Bundle bundle = message.getData();
                    String packageName = bundle.getString("PackageName");
                    if (!AppLockPrefs.isLocked(getApplicationContext(), packageName)) {
                        if (AppLockPrefs.isDialogEnabled(getApplicationContext())) {
                            getApplicationContext().startActivity(LockAppNewInstallActivity
                                    .createIntent(getApplicationContext())
                                    .putExtra("install_app", packageName));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The package data scheme is needed because PACKAGE_ADDED intents carry a package: URI, and a
     * filter with no data scheme does not match intents that have data.
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Handler that runs the poll loop; onDestroy clears all of its callbacks.
        handler = new Handler();
        activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

        // Initialize the WindowManager LayoutParams
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Force the overlay into portrait orientation.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // this receiver lives only as long as the service.
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        registerPackageReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. In that case the foreground notification is
        // not started here, but the poll is.
        startMonitoring();
        if (intent != null) {
            showForegroundNotification();
            // The stop action takes the service out of the foreground and removes the notification
            // just posted, while the poll keeps running.
            if (NotificationActions.ACTION_STOP_NOTIFI.equals(intent.getAction())) {
                stopForeground(true);
            } else if (NotificationActions.ACTION_START_NOTIFI.equals(intent.getAction())) {
                showForegroundNotification();
            }
        }

        // Restart the service if it gets killed.
        return START_STICKY;
    }

    /**
     * Posts a runnable that checks the foreground app and reposts itself every 500 ms until
     * onDestroy removes the handler's callbacks; a null or empty package skips the checks but
     * still reschedules.
     */
    private void startMonitoring() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String foregroundApp = getForegroundPackage();
                if (!TextUtils.isEmpty(foregroundApp)) {
                    // When this app is in front, the poll never covers it: any overlay is removed
                    // and the unlock flag cleared. currentPackage is left as it was, so returning
                    // to the same locked app is judged afresh.
                    if (foregroundApp.equals(getPackageName())) {
                        if (lockShown) {
                            hideLockScreen();
                        }
                        unlocked = false;
                    } else {
                        // Taken before the update below, so lastPackage equals currentPackage on
                        // every poll except the one where a different app has just come to the
                        // front.
                        lastPackage = currentPackage;
                        if (TextUtils.isEmpty(currentPackage) || !currentPackage.equals(foregroundApp)) {
                            currentPackage = foregroundApp;

                            // A new app has been moved to the foreground. Hide any
                            // lockscreen if visible and reset the unlock flag
                            if (lockShown) {
                                hideLockScreen();
                            }

                            unlocked = false;
                        }

                        // Option 1 locks an app until it has been unlocked once (the
                        // start_first_app flag), option 2 locks only when the delay since the last
                        // recorded unlock has passed, and option 3 locks every time a locked app
                        // comes back to the front.
                        int lockMode = AppLockPrefs.getLockOption(getApplicationContext());
                        switch (lockMode) {
                            case 1:
                                if (!unlocked) {
                                    // Flag set by markFirstAppStarted after a successful unlock;
                                    // while it is true, this app is not locked again in this mode.
                                    boolean startFirst = AppLockPrefs.getBoolean(getApplicationContext(), "start_first_app" + foregroundApp);
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundApp)
                                            && !startFirst) {
                                        lockedPackage = foregroundApp;
                                        showLockScreen();
                                    }
                                }
                                break;
                            case 2:
                                if (!unlocked) {
                                    final long timeLock = AppLockPrefs.getDelayTime(getApplicationContext());
                                    // get time of app have locked last time.
                                    final long timeLast = AppLockPrefs.getLong(getApplicationContext(), foregroundApp + "time_last");
                                    final long timeNow = System.currentTimeMillis();
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundApp)) {
                                        // Example with a 30000 ms delay: a stored unlock at 100000
                                        // and now at 140000 gives 40000 > 30000, so the overlay
                                        // shows if this is the poll where the app came to the
                                        // front. A stored 0 passes the time test. On later polls
                                        // of the same app, lastPackage equals currentPackage and
                                        // nothing is shown.
                                        if ((timeNow - timeLast > timeLock || timeLast == 0)
                                                && !currentPackage.equals(lastPackage)) { // first time.
                                            lockedPackage = foregroundApp;
                                            showLockScreen();
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if (!unlocked) {
                                    if (AppLockPrefs.isLocked(getApplicationContext(), foregroundApp)) {
                                        lockedPackage = foregroundApp;
                                        showLockScreen();
                                    }
                                }
                                break;
                        }
                    }
                }
                // Rescheduled on every pass, including passes that found no package.
                handler.postDelayed(this, 500);
            }
        });
    }

    private void showForegroundNotification() {
        startForeground(NotificationHelper.notificationId, NotificationHelper.createNotification(getApplicationContext()));
    }

    /**
     * Create lockView and overlay it to the screen window.
     */
    private void showLockScreen() {
        // Skipped while an overlay is already shown, so repeated polls and screen-off events add
        // at most one overlay.
        if (windowManager != null && !lockShown) {
            View view = LayoutInflater.from(this).inflate(R.layout.lock_screen_layout, null);
            final BackButtonAwareLayout layout = (BackButtonAwareLayout) view;
            FrameLayout lockScreenlayout = layout.findViewById(R.id.frame_layout);
            Drawable icon = null;
            try {
                // Throws NameNotFoundException when lockedPackage is not installed; the catch
                // below then leaves no overlay and lockShown false.
                icon = getPackageManager().getApplicationIcon(lockedPackage);
                // The password mode picks which setup method builds lockView and its controller.
                switch (AppLockPrefs.getPasswordMode(this)) {
                    case ThemeRegistry.passcodeType:
                        setupPasscodeLock(icon);
                        break;
                    case ThemeRegistry.patternType:
                        setupPatternLock(icon);
                        break;
                }
                Logger.log("LOCKKKKKKKKKKKKK " + windowManager + " " + lockView);
                if (lockView != null) {
                    // Marking the overlay as shown and keeping overlayLayout is what lets
                    // hideLockScreen remove it later.
                    lockShown = true;
                    lockScreenlayout.addView(this.lockView); // add lock view to frame layout
                    overlayLayout = layout;
                    // Back on the overlay sends the user to the home screen rather than through to
                    // the locked app, then removes the overlay.
                    overlayLayout.setBackButtonListener(new BackButtonAwareLayout.BackButtonListener() {
                        @Override
                        public void onBackPressed() {
                            goHome();
                        }
                    });
                    windowManager.addView(overlayLayout, layoutParams);
                    // The background takes the vibrant colour PaletteHelper derives from the
                    // locked app's icon; green is used when no bitmap is available.
                    Bitmap bitmap = drawableToBitmap(icon);
                    // Custom background color
                    if (bitmap != null) {
                        int bgColor = PaletteHelper.getVibrantColor(bitmap, getApplicationContext());
                        Logger.debug("xxxxxxxx", "color: " + bgColor);
                        view.setBackgroundColor(bgColor);
                    } else {
                        view.setBackgroundResource(R.color.green);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap so PaletteHelper can
     * sample its colours.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return bitmap;
    }

    /**
     * Launches the home screen as a new task, which starting an activity from a service requires,
     * then hides the overlay. The unlock flag stays false, so in options 1 and 3 the app is
     * covered again when it returns.
     */
    private void goHome() {
        Logger.debug("xxxxxxxxxx", "onBackPressed");
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        hideLockScreen();
    }

    /**
     * Root view of the lock UI built by the last setup call; both setup methods share it, and it
     * is cleared when the overlay is hidden.
     */
    View passcodeView = null;

    /**
     * Builds the passcode UI. The stored style 1 to 6 selects the layout and controller class. The
     * controller then gets the app icon, the stored passcode and a listener, and the overlay is
     * fixed to portrait.
     */
    private void setupPasscodeLock(Drawable icon) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int passcodeType = AppLockPrefs.getPasscodeStyle(this);
        switch (passcodeType) {
            case 1:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                passcodeLock = new ClassicPasscodeLock(passcodeView, true);
                break;
            case 2:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeLock = new DigitPasscodeLock(passcodeView, true);
                break;
            case 3:
                passcodeView = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeLock = new PasscodeVariantLock(passcodeView, true);
                break;
            case 4:
                passcodeView = inflater.inflate(R.layout.core_pass_layout, null);
                passcodeLock = new PassLockView(passcodeView, true);
                break;
            case 5:
                passcodeView = inflater.inflate(R.layout.core_circle_keypad, null);
                passcodeLock = new CircleKeypadLock(passcodeView, true);
                break;
            case 6:
                passcodeView = inflater.inflate(R.layout.core_love_layout, null);
                passcodeLock = new LoveLayoutLock(passcodeView, true);
                break;
        }

        // Set icon to lock screen view
        if (passcodeLock.getLockIcon() != null && icon != null) {
            passcodeLock.getLockIcon().setImageDrawable(icon);
        }
        passcodeLock.setPasscode(AppLockPrefs.getPasscode(this));
        passcodeLock.setCallback(new BasePasscodeView.PasscodeListener() {
            @Override
            public void onPasscodeMatched(String password) {
                // Order matters: the first-start flag and unlock time are stored for
                // lockedPackage, and unlocked is set before the overlay goes, so the next poll
                // does not show it again.
                markFirstAppStarted();
                updateLastUnlockTime();
                unlocked = true;
                hideLockScreen();
            }

            @Override
            public void onPasscodeEntered(String password) {

            }

            @Override
            public void onLengthChanged(int newLength) {

            }

            @Override
            public void onPasscodeMismatch(String password) {
                // Each wrong entry is counted by FailureTracker and the overlay stays up.
                FailureTracker.trackFailure(getApplicationContext());
                // Display toast
                ToastUtils.show(getApplicationContext(), getString(R.string.incorrect_pass));
            }
        });

        // Passcode layouts are always portrait; the modern pattern style sets the shared
        // parameters to unspecified, so portrait must be set again here.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.lockView = passcodeView; // For add view to overlayLayout
    }

    /**
     * Applies in lock option 1 only, and never to this app. It records that lockedPackage was
     * unlocked once, so the poll stops locking it while that flag holds; the screen-off receiver
     * calls resetFirstAppFlag in this mode.
     */
    private void markFirstAppStarted() {
        int typeLock = AppLockPrefs.getLockOption(getApplicationContext());
        if (typeLock == 1
                && !lockedPackage.equals(getPackageName())) {
            String nameFirsAppStart = "start_first_app" + lockedPackage;
            AppLockPrefs.putBoolean(getApplicationContext(), nameFirsAppStart, true);//first app
        }
    }

    /**
     * Applies in lock option 2 only: stores now as the unlock time of lockedPackage when the delay
     * has already run out since the stored time. Example with a 60000 ms delay: stored 10000 and
     * now 50000 gives 40000, not above 60000, so the old time stays and the delay keeps counting
     * from it.
     */
    private void updateLastUnlockTime() {
        final long timeLock = AppLockPrefs.getDelayTime(getApplicationContext());
        final long timeLast = AppLockPrefs.getLong(getApplicationContext(), lockedPackage + "time_last");
        final long timeNow = System.currentTimeMillis();
        int typeLock = AppLockPrefs.getLockOption(getApplicationContext());
        if (typeLock == 2) {
            if (!lockedPackage.equals(getPackageName())
                    && timeNow - timeLast > timeLock) {
                AppLockPrefs.putLong(getApplicationContext(), lockedPackage + "time_last", System.currentTimeMillis());
            }
        }
    }

    /**
     * Only when the current app is still locked and not unlocked, and the modern pattern (the one
     * layout left free to rotate) is in use, is the overlay torn down and rebuilt so it is
     * inflated for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppLockPrefs.isLocked(getApplicationContext(), currentPackage) && !unlocked) {
            if (AppLockPrefs.getPatternStyle(this) == ThemeRegistry.patternStyleModern && AppLockPrefs.getPasswordMode(this) == ThemeRegistry.patternType) {
                hideLockScreen();
                showLockScreen();
            }
        }
    }

    /**
     * Builds the pattern UI. Style 1 is the classic layout fixed to portrait, and style 2 the
     * modern one with unspecified orientation. The controller then gets the icon, the stored
     * pattern and a listener.
     */
    private void setupPatternLock(Drawable icon) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int patternStyle = AppLockPrefs.getPatternStyle(this);
        Logger.log("STTYLEE " + patternStyle);
        switch (patternStyle) {
            case 1:
                passcodeView = inflater.inflate(R.layout.core_pattern_layout_classic, null);
                patternLock = new ClassicPatternLock(passcodeView, true);
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 2:
                passcodeView = inflater.inflate(R.layout.core_pattern_layout_modern, null);
                patternLock = new ModernPatternLock(passcodeView, true);
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }
        Logger.log("ICONNNNNNNN Pattern " + patternLock.getLockIcon() + "  " + icon);
        // Set icon to lock screen view
        if (patternLock.getLockIcon() != null && icon != null) {
            patternLock.getLockIcon().setImageDrawable(icon);
        }
        patternLock.setStoredPattern(AppLockPrefs.getPattern(this));
        patternLock.setCallback(new BasePatternView.PatternListener() {
            @Override
            public void onPatternSuccess(LockPatternView pattern) {
                // Same steps, in the same order, as a matched passcode.
                markFirstAppStarted();
                updateLastUnlockTime();
                unlocked = true;
                hideLockScreen();
            }

            @Override
            public void onPatternFailure(LockPatternView pattern) {
                FailureTracker.trackFailure(getApplicationContext());
                // Display toast
                ToastUtils.show(getApplicationContext(), getString(R.string.incorrect_pass));
            }
        });
        this.lockView = passcodeView; // For add view to overlayLayout
    }

    /**
     * Remove the lockView from Window Manager.
     */
    private void hideLockScreen() {
        // Does nothing unless an overlay is shown, so a second call, such as the one from
        // onDestroy after an unlock, has no effect.
        if (windowManager != null && overlayLayout != null
                && lockShown) {

            windowManager.removeView(overlayLayout);

            // Clear the overlay references so that they are re-created
            // the next time the lock screen is shown.
            overlayLayout = null;
            passcodeView = null;
            lockShown = false;
        }

    }

    /**
     * Get the foreground package name.
     *
     * @return the foreground package name
     */
    private String getForegroundPackage() {
        String currentApp;
        // Before Lollipop, the top activity of the first running task gives the app in front;
        // later versions use usage events, which can yield null when none are found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ComponentName info = activityManager.getRunningTasks(1).get(0).topActivity;
            currentApp = info != null ? info.getPackageName() : "";
        } else {
            currentApp = queryForegroundPackage((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE));
        }
        return currentApp;
    }

    /**
     * Get the foreground package name for Android L or newer from the usage events
     * of the last ten seconds.
     *
     * @param mUsageStatsManager the usage stats manager
     * @return the foreground package name, or null if none was found
     */
    public String queryForegroundPackage(UsageStatsManager mUsageStatsManager) {
        String currentApp = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                long time = System.currentTimeMillis();
                // Example: MOVE_TO_FOREGROUND for one package 8 s ago and another 2 s ago gives
                // the second, since the loop overwrites with each later event. An app in front for
                // more than 10 s with no new event yields null, and the poll skips that pass.
                UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 10000, time);
                // One Event object is reused; getNextEvent fills it for each entry.
                UsageEvents.Event event = new UsageEvents.Event();
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        currentApp = event.getPackageName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentApp;
    }

    /**
     * Check if the service is alive.
     *
     * @param context the activity context.
     * @return True if the service is running.
     */
    public static boolean isServiceRunning(Context context) {
        // Scans all running services and returns true on the first whose class name equals that of
        // AppLockService.
        boolean isRunning = false;
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfo =
                manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : runningServiceInfo) {
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Each receiver was registered in onCreate and must be unregistered before the service
        // goes.
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        if (packageReceiver != null)
            unregisterReceiver(packageReceiver);
        // Frees what the last lock controllers hold; each exists only if an overlay of that kind
        // was built.
        if (passcodeLock != null)
            passcodeLock.releaseWallpaper();
        if (patternLock != null) {
            patternLock.release();
        }
        // Stops the poll loops and takes down an overlay still shown.
        handler.removeCallbacksAndMessages(null);
        hideLockScreen();
    }

    /**
     * Relocks on screen off in each of the three lock options. If the user had unlocked
     * lockedPackage and it is still locked, the overlay is shown at once and the unlock flag
     * cleared, so the app is covered when the screen comes back on.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the screen is turned off, reset the unlocked flag to re-lock the app
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "Screen ON");
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                switch (AppLockPrefs.getLockOption(getApplicationContext())) {
                    case 1:
                        // Option 1 also calls resetFirstAppFlag before the check;
                        // markFirstAppStarted set those flags on earlier unlocks.
                        AppLockPrefs.resetFirstAppFlag(getApplicationContext());
                        final boolean isAppLockedInterrupt =
                                AppLockPrefs.isLocked(getApplicationContext(),
                                        lockedPackage);
                        if (unlocked && isAppLockedInterrupt) {
                            // Show lockscreen and reset unlocked status
                            showLockScreen();
                            unlocked = false;
                        }
                        break;
                    case 3:
                        final boolean isAppLocked =
                                AppLockPrefs.isLocked(getApplicationContext(),
                                        lockedPackage);
                        if (unlocked && isAppLocked) {
                            // Show lockscreen and reset unlocked status
                            showLockScreen();
                            unlocked = false;
                        }
                        break;
                    case 2:
                        final boolean isAppLockedTimeLock =
                                AppLockPrefs.isLocked(getApplicationContext(),
                                        lockedPackage);
                        if (unlocked && isAppLockedTimeLock) {
                            // Show lockscreen and reset unlocked status
                            showLockScreen();
                            unlocked = false;
                        }
                        break;
                }
            }
        }
    }
}
