/*
 * Covers the screen of a locked app with a full-screen overlay window and removes it once the user
 * unlocks with a passcode, a pattern or a fingerprint. onCreate builds the window parameters and
 * the fingerprint state. showLock then inflates the overlay, picks a passcode or pattern
 * controller from AppLockPrefs and attaches the whole layout through WindowManager. Each unlock
 * path records the first-app flag and the last unlock time before hideLock detaches the overlay
 * and finishes the activity. A fingerprint lockout starts CountTimeService, and onTick, reached
 * through TickDispatcher, shows the remaining seconds until the sensor prompt comes back.
 */
package com.zennolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.View.BackButtonAwareLayout;
import com.zennolix.View.SwirlView;
import com.zennolix.passcode.BasePasscodeView;
import com.zennolix.passcode.BasePatternView;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.passcode.classic.ClassicPasscodeLock;
import com.zennolix.passcode.classic.ClassicPatternLock;
import com.zennolix.passcode.classic.PasscodeVariantLock;
import com.zennolix.passcode.modern.CircleKeypadLock;
import com.zennolix.passcode.modern.DigitPasscodeLock;
import com.zennolix.passcode.modern.LoveLayoutLock;
import com.zennolix.passcode.modern.ModernPatternLock;
import com.zennolix.passcode.modern.PassLockView;
import com.zennolix.fingerprint.FingerprintHelper;
import com.zennolix.fingerprint.FingerprintCallback;
import com.zennolix.fingerprint.FingerprintSupport;
import com.zennolix.util.DeviceChecks;
import com.zennolix.util.FailureTracker;
import com.zennolix.util.Logger;
import com.zennolix.util.PaletteHelper;
import com.zennolix.util.ThemeRegistry;
import com.zennolix.customview.ToastUtils;
import com.zennolix.service.AppLockService;
import com.zennolix.service.CountTimeService;
import com.zennolix.service.TickDispatcher;
import com.zennolix.service.TickListener;
import com.bsoft.core.BannerAd;
import com.bst.applock.R;
import com.google.android.gms.ads.AdSize;

import java.io.ByteArrayOutputStream;

import locker.android.lockpattern.widget.LockPatternView;

/**
 * Serves as the callback for its own FingerprintHelper and as the listener for lockout countdown
 * ticks.
 */
public class AppLockActivity extends Activity implements FingerprintCallback,TickListener {
    private static final String logTag = "AppLockService";
    public static final String commandKey = "command";
    public static final String filterAction = "com.AppLock.filter";
    public static final int countDownSeconds = 30;
    private View lockView;
    /**
     * The view actually added to WindowManager. It is non-null only while attached, which hideLock
     * relies on to remove it exactly once.
     */
    private BackButtonAwareLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Set by setupPasscode, or by setupPattern for the pattern field below, depending on the
     * stored password mode. With neither mode, both stay null.
     */
    private BasePasscodeView passcodeController;
    private BasePatternView patternController;
    public static final int MSG_CLOSE_LOCK = 11;
    /**
     * Public and static so code outside this activity can post MSG_CLOSE_LOCK to close the
     * overlay. It is cleared in onDestroy so the field stops pointing at a destroyed instance.
     */
    public static Handler handler;
    /**
     * True from the moment the overlay is attached until hideLock removes it. It keeps showLock
     * from adding the window twice and hideLock from removing it twice.
     */
    private boolean lockShown;
    private boolean fingerprintAvailable;
    private boolean fingerprintEnabled;
    private FingerprintHelper fingerprintHelper;
    private SwirlView swirlView;
    /**
     * Indexed by the stored background index. Index 0 never picks a drawable, because showLock
     * uses the icon colour below 1, so an index of 3 shows s4.
     */
    private int[] backgroundDrawables = new int[]{
            R.drawable.s1,
            R.drawable.s2,
            R.drawable.s3,
            R.drawable.s4,
            R.drawable.s5,
            R.drawable.s6,
            R.drawable.s7,
            R.drawable.s8,
            R.drawable.s9,
            R.drawable.s10,
            R.drawable.s11,
            R.drawable.s12
    };

    private TextView statusText;
    RelativeLayout passcodeLayout = null;
    private TextView countDownText;
    /**
     * Set on a fingerprint lockout and cleared when the countdown reaches zero. While it is set,
     * the delayed reset after an unrecognised finger leaves the error message shown.
     */
    private boolean tooManyAttempts;
    private Intent countTimeIntent;
    /**
     * The fingerprint panel, stacked over lockView in the same frame. The two are toggled so that
     * one is visible and the other invisible.
     */
    private View slideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("xxxxxxxxxx","onCreate");
        // Registered before the lock is shown so lockout countdown ticks reach onTick. onDestroy
        // removes the registration.
        TickDispatcher.getInstance().setListener(this);

        int type;
        // From Android O on, apps cannot use TYPE_PHONE for overlays, so newer releases need
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type  = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Overlay window that holds the lock screen on top of the locked app
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The lines below replace the constructor's width, height, format and flags, so only the
        // window type from it takes effect. The flags come from FailureTracker.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.OPAQUE;
        layoutParams.flags = FailureTracker.getWindowFlags(this);
        windowManager = ((WindowManager) this.getSystemService(WINDOW_SERVICE));


        // Created on the main thread during onCreate, so a posted close message runs hideLock on
        // the UI thread, where window changes must happen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CLOSE_LOCK) {
                    hideLock();
                }
            }
        };

        // fingerprintEnabled means the helper exists. fingerprintAvailable means fingerprints are
        // enrolled on a supported sensor, so the helper exists too. Showing the fingerprint view
        // needs both.
        fingerprintEnabled = FingerprintSupport.isSupported(this);
        // Devices flagged by DeviceChecks ask FingerprintSupport about enrolment instead of the
        // support library. Either way, without enrolled fingers fingerprintAvailable stays false.
        if (!DeviceChecks.usesVendorFingerprintApi()) {
            fingerprintAvailable = fingerprintEnabled && FingerprintManagerCompat.from(this).hasEnrolledFingerprints();
        }else {
            fingerprintAvailable = fingerprintEnabled && FingerprintSupport.hasEnrolledFingerprints(this);
        }

        if (fingerprintEnabled) {
            // The activity is both the context and the callback, so results arrive in
            // onAuthenticated and onError.
            fingerprintHelper = FingerprintHelper.create(this, this);
        }
        // The activity sets no content view, so the lock is drawn only in the overlay window.
        showLock();
    }

    @Override
    protected void onStop() {
        // fingerprintAvailable implies the helper was created. Listening stops whenever the
        // activity stops or pauses.
        if (fingerprintAvailable) {
            fingerprintHelper.stopListening();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Resuming restarts listening only when the user has turned on fingerprint unlock in
        // preferences.
        if (fingerprintAvailable && AppLockPrefs.isFingerprintEnabled(this)) {
            fingerprintHelper.startListening();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("xxxxxxxxxxx","onDestroy");
        // Cleared first so outside code can no longer reach this instance through the static
        // field.
        handler = null;
        // An overlay still attached (the activity destroyed without an unlock) goes with it, and
        // so do the tick listener and its countdown.
        hideLock();
        TickDispatcher.getInstance().removeListener(this, this);
        // Null when the pattern mode, or no mode, was set up.
        if (passcodeController != null)
            passcodeController.releaseWallpaper();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (fingerprintAvailable) {
            fingerprintHelper.stopListening();
        }
        super.onPause();
    }

    /**
     * Builds the overlay from lockscreen_layout, stacking the chosen lock view and the fingerprint
     * panel in its frame, then attaches it to WindowManager. Nothing happens if the lock is
     * already shown. Nothing is attached if the locked package cannot be found or the password
     * mode matches neither type, since lockView then stays null.
     */
    private void showLock() {
        LayoutInflater li = LayoutInflater.from(this);
        BackButtonAwareLayout layout_lock = (BackButtonAwareLayout) li.inflate(R.layout.lockscreen_layout, null);
        FrameLayout frm = layout_lock.findViewById(R.id.frame_layout);
        slideView = li.inflate(R.layout.slide_to_unlock, null);
        loadAd(slideView);
        statusText = slideView.findViewById(R.id.text_unlock);
        countDownText = slideView.findViewById(R.id.count_down_view);
        // Stays empty until a lockout countdown fills it in onTick.
        countDownText.setText(null);
        ImageView img = layout_lock.findViewById(R.id.ivAppLock);
        // The swirl icon is looked up only on Lollipop and newer; on older releases swirlView
        // stays null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swirlView = slideView.findViewById(R.id.icon_finger);
            swirlView.setState(SwirlView.State.ON);
        }
        final ImageView changeStyleIcon = layout_lock.findViewById(R.id.change_style_icon);
        // With fingerprint unlock in use, the icon starts as a dialpad that offers a switch to the
        // code. Otherwise the icon is hidden and unclickable, so the lock view is the only way in.
        if (fingerprintAvailable && AppLockPrefs.isFingerprintEnabled(this)) {
            changeStyleIcon.setImageResource(R.drawable.ic_dialpad_white_24dp);
        } else {
            changeStyleIcon.setVisibility(View.INVISIBLE);
            changeStyleIcon.setClickable(false);
        }
        if (windowManager != null) {
            if (!lockShown) {
                Logger.debug("xxxxxxxx","openlock");
                try {
                    // Throws NameNotFoundException when the package recorded by AppLockService is
                    // not installed. The catch below then leaves the screen with no overlay
                    // attached.
                    Drawable icon = getPackageManager().getApplicationIcon(AppLockService.lockedPackage);
                    switch (AppLockPrefs.getPasswordMode(this)) {
                        case ThemeRegistry.passcodeType:
                            setupPasscode(icon);
                            break;
                        case ThemeRegistry.patternType:
                            setupPattern(icon);
                            break;
                        default:
                            break;
                    }
                    if (lockView != null) {
                        Logger.debug("xxxxxxxxxx","mlockview");
                        // Set before the window is added, so a second showLock call skips this
                        // whole block.
                        lockShown = true;
                        frm.addView(lockView);
                        frm.addView(slideView);
                        // The fingerprint panel starts in front only when the sensor has enrolled
                        // fingers and the preference is on. Otherwise the code entry stays in
                        // front.
                        if (fingerprintEnabled && fingerprintAvailable) {
                            if (AppLockPrefs.isFingerprintEnabled(this)) {
                                slideView.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.INVISIBLE);
                                fingerprintHelper.startListening();
                            } else {
                                lockView.setVisibility(View.VISIBLE);
                                slideView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            slideView.setVisibility(View.INVISIBLE);
                        }
                        rootLayout = layout_lock;
                        // The overlay's back button goes to onBackPressed, which sends the user
                        // home instead of back to the locked app.
                        rootLayout.setBackButtonListener(this::onBackPressed);
                        // Each tap swaps the two panels. Showing the fingerprint panel starts
                        // listening and sets a dialpad icon; showing the code stops listening and
                        // sets a fingerprint icon.
                        changeStyleIcon.setOnClickListener(v -> {
                            if (slideView.getVisibility() != View.VISIBLE){
                                slideView.setVisibility(View.VISIBLE);
                                changeStyleIcon.setImageResource(R.drawable.ic_dialpad_white_24dp);
                                lockView.setVisibility(View.INVISIBLE);
                                swirlView.setState(SwirlView.State.ON);
                                if (fingerprintAvailable) {
                                    fingerprintHelper.startListening();
                                }
                            }else{
                                slideView.setVisibility(View.INVISIBLE);
                                lockView.setVisibility(View.VISIBLE);
                                changeStyleIcon.setImageResource(R.drawable.ic_fingerprint_white_24dp);
                                if (fingerprintAvailable) {
                                    fingerprintHelper.stopListening();
                                }
                            }
                        });
                        // The layout is attached first, and its icon and background are then set
                        // on the attached view.
                        windowManager.addView(rootLayout, layoutParams);
                        img.setImageDrawable(icon);
                        Bitmap bitmap = drawableToBitmap(icon);
                        // An index of 1 or more picks a stored wallpaper, so 5 gives s6. An index
                        // of 0 tints the background with the vibrant colour of the locked app's
                        // icon, falling back to green_bg when no bitmap was made.
                        if (AppLockPrefs.getBackgroundIndex(this) >= 1) {
                            layout_lock.setBackground(getResources().getDrawable(backgroundDrawables[AppLockPrefs.getBackgroundIndex(this)]));
                        } else if (bitmap != null) {
                            int vibrantColor = PaletteHelper.getVibrantColor(bitmap, getApplicationContext());
                            Logger.info("xxxxxxxx","color: " + vibrantColor);
                            layout_lock.setBackgroundColor(vibrantColor);
                        } else {
                            layout_lock.setBackgroundResource(R.color.green_bg);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap so PaletteHelper can
     * read its colours. Bitmap.createBitmap throws for a width or height of zero or less, which
     * getIntrinsicWidth and getIntrinsicHeight report for drawables with no intrinsic size.
     */
    private Bitmap drawableToBitmap(final Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would paint at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return bitmap;
    }

    /**
     * Fills the ad_view frame inside the given view with a smart banner. showLock calls it on the
     * fingerprint panel before that panel is added to the overlay.
     */
    protected void loadAd(View view) {
        FrameLayout frameLayoutBanner = view.findViewById(R.id.ad_view);
        BannerAd bannerAd = new BannerAd(view.getContext(), frameLayoutBanner);
        bannerAd
                .setAdSize(AdSize.SMART_BANNER)
                .setAdUnitId(view.getContext().getString(R.string.smart_banner_ad_id))
                .load();
    }

    /**
     * Inflates the layout for the stored passcode style and wraps it in the matching controller.
     * Styles 2 and 3 share core_passcode_layout but use different controllers. The resulting
     * layout becomes lockView for showLock to attach.
     */
    private void setupPasscode(Drawable icon) {
        LayoutInflater li = LayoutInflater.from(this);
        switch (AppLockPrefs.getPasscodeStyle(this)) {
            case 2:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_passcode_layout, null);
                passcodeController = new DigitPasscodeLock(passcodeLayout, true);
            break;
            case 1:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_passcode_layout_classic, null);
                passcodeController = new ClassicPasscodeLock(passcodeLayout, true);
            break;
            case 3:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_passcode_layout, null);
                passcodeController = new PasscodeVariantLock(passcodeLayout, true);
                break;
            case 4:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_pass_layout, null);
                passcodeController = new PassLockView(passcodeLayout, true);
                break;
            case 5:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_circle_keypad, null);
                passcodeController = new CircleKeypadLock(passcodeLayout, true);
                break;
            case 6:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_love_layout, null);
                passcodeController = new LoveLayoutLock(passcodeLayout, true);
                break;
        }
        // The locked app's icon replaces the controller's lock icon when the layout has one.
        if (passcodeController.getLockIcon() != null && icon != null)
            passcodeController.getLockIcon().setImageDrawable(icon);
        passcodeController.setInputLocked(AppLockPrefs.isPasscodeInputLocked(this));
        // The stored passcode goes to the controller, and its match and mismatch results come back
        // through the listener below.
        passcodeController.setPasscode(AppLockPrefs.getPasscode(this));
        passcodeController.setCallback(new BasePasscodeView.PasscodeListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
            }

            @Override
            public void onPasscodeMatched(String passcode) {
                // The flag and the time are saved before hideLock finishes the activity.
                // markUnlocked still runs afterwards, because finish only schedules teardown and
                // does not stop this method.
                saveFirstAppFlag();
                saveLastUnlockTime();
                AppLockService.lockShowing = true;
                hideLock();
                AppLockPrefs.markUnlocked(AppLockService.lockedPackage, AppLockActivity.this);
            }

            @Override
            public void onPasscodeMismatch(String passcode) {
                // Each wrong entry is counted by FailureTracker with the application context,
                // which outlives this activity.
                FailureTracker.trackFailure(AppLockActivity.this.getApplicationContext());
            }

            @Override
            public void onLengthChanged(int length) {

            }
        });
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        lockView = passcodeLayout;
    }

    /**
     * Follows the same flow as setupPasscode for pattern styles 1 and 2, handing the stored
     * pattern and the input-lock setting to the pattern controller.
     */
    private void setupPattern(Drawable icon) {
        LayoutInflater li = LayoutInflater.from(this);
        int style = AppLockPrefs.getPatternStyle(this);
        Logger.log("STTYLEE " + style);
        switch (style) {
            case 1:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_pattern_layout_classic, null);
                patternController = new ClassicPatternLock(passcodeLayout, true);
                break;
            case 2:
                passcodeLayout = (RelativeLayout) li.inflate(R.layout.core_pattern_layout_modern, null);
                patternController = new ModernPatternLock(passcodeLayout, true);
                break;
        }
        Logger.log("ICONNNNNNNN Pattern " + patternController.getLockIcon() + "  " + icon);
        if (patternController.getLockIcon() != null && icon != null)
            patternController.getLockIcon().setImageDrawable(icon);
        patternController.setInputLocked(AppLockPrefs.isPatternInputLocked(this));
        patternController.setStoredPattern(AppLockPrefs.getPattern(this));
        patternController.setCallback(new BasePatternView.PatternListener() {
            @Override
            public void onPatternSuccess(LockPatternView view) {
                saveFirstAppFlag();
                saveLastUnlockTime();
                AppLockService.lockShowing = true;
                hideLock();
            }

            @Override
            public void onPatternFailure(LockPatternView view) {
                // Unlike a passcode mismatch, a pattern failure also shows a toast after the
                // failure is counted.
                FailureTracker.trackFailure(AppLockActivity.this.getApplicationContext());
                ToastUtils.show(getApplicationContext(), getString(R.string.incorrect_pass));
            }
        });
        lockView = passcodeLayout;
    }

    /**
     * Under lock option 1, stores true under a key made of start_first_app followed directly by
     * the package name. This app's own package is never flagged.
     */
    private void saveFirstAppFlag() {
        if (AppLockPrefs.getLockOption(getApplicationContext()) == 1) {
            if (!AppLockService.lockedPackage.equals(getPackageName())) {
                AppLockPrefs.putBoolean(getApplicationContext(), "start_first_app" + AppLockService.lockedPackage, true);
            }
        }
    }

    /**
     * Under lock option 2, stores the current time under the package name followed by time_last,
     * but only once more than the delay has passed since the stored time. With a 60000 ms delay, a
     * stored 1000 and now at 50000, the gap of 49000 is not above the delay, so the old time
     * stays; at 70000 it is replaced. This app's own package is skipped.
     */
    private void saveLastUnlockTime() {
        long delayTime = AppLockPrefs.getDelayTime(getApplicationContext());
        long lastTime = AppLockPrefs.getLong(getApplicationContext(), AppLockService.lockedPackage + "time_last");
        long thisTime = System.currentTimeMillis();
        if (AppLockPrefs.getLockOption(getApplicationContext()) == 2) {
            if (!AppLockService.lockedPackage.equals(getPackageName())) {
                if (thisTime - lastTime > delayTime) {
                    AppLockPrefs.putLong(getApplicationContext(), AppLockService.lockedPackage + "time_last", System.currentTimeMillis());
                }

            }
        }
    }

    /**
     * Removes the overlay and finishes the activity. Clearing rootLayout and lockShown makes the
     * check fail next time, so later calls, such as the one from onDestroy after an unlock, do
     * nothing.
     */
    private void hideLock() {
        if (windowManager != null && rootLayout != null && lockShown) {
            windowManager.removeView(rootLayout);
            rootLayout = null;
            passcodeLayout = null;
            lockShown = false;
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        Logger.debug("xxxxxxxxxx","onBackPressed");
        // The home screen is started before the overlay goes, so backing out leaves the user at
        // home rather than on the locked app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        hideLock();
    }

    @Override
    public void onUnsupported() {
        ToastUtils.show(this, "Your device not support FingerPrint !");
    }

    @Override
    public void onNotRegistered() {
        FailureTracker.showToast(this, R.string.not_registered);
    }

    @Override
    public void onFingerprintIdle() {
    }

    /**
     * A recognised fingerprint takes the same unlock steps as a pattern success.
     */
    @Override
    public void onAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
        saveFirstAppFlag();
        saveLastUnlockTime();
        AppLockService.lockShowing = true;
        hideLock();
    }

    @Override
    public void onError(int errorType, int errorCode, String error) {
        // errorCode is the helper's category, while errorType is checked only in the fatal case,
        // to tell a lockout apart from other fatal errors.
        switch (errorCode){
            case FingerprintHelper.ERROR_NOT_RECOGNIZED:
                statusText.setText(R.string.fingerprint_not_recognized);
                swirlView.changeState(SwirlView.State.ERROR, true);
                // After 500 ms the prompt returns, unless a lockout began in the meantime and its
                // message must stay.
                new Handler().postDelayed(() -> {
                    if (!tooManyAttempts){
                        swirlView.changeState(SwirlView.State.ON,true);
                        statusText.setText(R.string.use_finger);
                    }
                }, 500);
                break;
            case FingerprintHelper.ERROR_FATAL:
                Logger.debug("xxxxxxxxAA",error);
                // A lockout sets tooManyAttempts and starts CountTimeService. onTick clears the
                // flag and restores the prompt once secondsLeft reaches zero.
                if (errorType == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    statusText.setText(R.string.too_many_attemts);
                    tooManyAttempts = true;
                    swirlView.changeState(SwirlView.State.ERROR, true);
                    countTimeIntent = new Intent(this,CountTimeService.class);
                    startService(countTimeIntent);
                }else {
                    statusText.setText(R.string.use_finger);
                }
                break;
            case FingerprintHelper.ERROR_HELP:
                Logger.debug("xxxxxxxxAA","RECOVERABLE_ERROR");
                break;
        }
    }

    @Override
    public void onTick(int secondsLeft) {
        Logger.info(logTag,"update_time=" + secondsLeft);
        // At zero or below, the countdown text is cleared, the sensor prompt comes back and the
        // lockout state ends.
        if (secondsLeft <= 0){
            statusText.setText(R.string.use_finger);
            swirlView.changeState(SwirlView.State.ON,true);
            tooManyAttempts = false;
            countDownText.setText(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },100);
        }else {
            // The minutes are fixed at 00, so 7 seconds shows 00:07 and 30 shows 00:30.
            countDownText.setText(String.format("%02d",0) + ":" + String.format("%02d",secondsLeft));
        }
    }
}
