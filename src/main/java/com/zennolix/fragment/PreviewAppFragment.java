/*
 * Shows the lock screen over a background chosen by a position argument, stacking a passcode or
 * pattern keypad and a fingerprint panel in one frame with a toggle icon between them.
 * onCreateView reads the position, and setupContent saves it as the stored background index before
 * drawing. setupViews must run initFingerprint before setupContent, which reads the fingerprint
 * flags and calls getView(). Any successful unlock reaches onUnlocked, which pops the back stack
 * and calls PreviewListener.onDismiss. A fingerprint lockout starts CountTimeService, and
 * TickDispatcher then drives the countdown through onTick.
 */
package com.zennolix.fragment;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolix.View.SwirlView;
import com.zennolix.fingerprint.FingerprintCallback;
import com.zennolix.fingerprint.FingerprintHelper;
import com.zennolix.fingerprint.FingerprintSupport;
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
import com.zennolix.service.CountTimeService;
import com.zennolix.service.TickDispatcher;
import com.zennolix.service.TickListener;
import com.zennolix.util.FailureTracker;
import com.zennolix.util.Logger;
import com.zennolix.util.ThemeRegistry;
import com.zennolix.customview.ToastUtils;
import com.bst.applock.R;

import locker.android.lockpattern.widget.LockPatternView;

public class PreviewAppFragment extends BaseFragment implements FingerprintCallback, TickListener {

    /**
     * launchMode is never assigned in this class, so it stays 0 and onUnlocked always takes this
     * branch.
     */
    public static final int MODE_DEFAULT = 0;

    /**
     * Only getPageIndex and setPageIndex touch this; nothing else here reads it.
     */
    private int pageIndex;

    private BasePasscodeView passcodeController;
    private BasePatternView patternController;

    private View inputView;
    private View fingerView;
    private FrameLayout contentView;

    private LayoutInflater inflater;
    private View keypadView;

    private int launchMode;

    private Toolbar toolbar;

    /**
     * Style number from prefs, which the keypad setup methods map onto a layout and a controller.
     */
    private int lockType;

    /**
     * Puts position into the arguments Bundle under "position", and onCreateView reads it back
     * from there.
     */
    public static PreviewAppFragment newInstance(int position) {
        PreviewAppFragment fragment = new PreviewAppFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With no arguments or no "position" key, position becomes 0, which later selects the
        // plain green_bg background.
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
        } else {
            position = 0;
        }

        Logger.debug("xxxxxxxxxx", "position" + position);

        return inflater.inflate(R.layout.fragment_preview_app, container, false);
    }

    /**
     * Unlike the lock fragment, this leaves the toolbar as it is and loads no ad; the tick
     * listener is removed in onDestroy.
     */
    @Override
    public void setupViews() {
        inflater = LayoutInflater.from(context);
        initFingerprint();
        setupContent();
        TickDispatcher.getInstance().setListener(this);
    }

    /**
     * True only when the hardware is supported and FingerprintManagerCompat reports an enrolled
     * fingerprint.
     */
    private boolean fingerprintEnrolled;

    /**
     * fingerprintHelper is created only when this is true.
     */
    private boolean fingerprintAvailable;
    private FingerprintHelper fingerprintHelper;
    private TextView titleText;
    private TextView countdownText;

    private void initFingerprint() {
        fingerprintAvailable = FingerprintSupport.isSupported(context);
        // Enrollment is queried only when the hardware is supported, so this flag is false
        // whenever fingerprintAvailable is false.
        fingerprintEnrolled = fingerprintAvailable && FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        if (fingerprintAvailable) {
            fingerprintHelper = FingerprintHelper.create(context, this);
            if (!fingerprintEnrolled) {
            }
        }
    }

    /**
     * Builds ViewPager layout params that fill the parent in both width and height.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        ViewGroup.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    private void setupContent() {
        // Saves position as the stored background index first, so the background shown here also
        // becomes the saved choice.
        AppLockPrefs.setBackgroundIndex(position, context);
        contentView = findView(R.id.viewContent);

        LinearLayout viewAppLock = findView(R.id.viewAppLock);
        // A position of 1 or more picks backgroundDrawables[position], so 5 gives s6; 0 uses the
        // green_bg colour.
        if (position >= 1) {
            viewAppLock.setBackground(getResources().getDrawable(backgroundDrawables[position]));
        } else {
            viewAppLock.setBackgroundColor(getResources().getColor(R.color.green_bg));
        }

        int lockMode = AppLockPrefs.getPasswordMode(context);

        fingerView = inflater.inflate(R.layout.slide_to_unlock, null);
        titleText = fingerView.findViewById(R.id.text_unlock);
        countdownText = fingerView.findViewById(R.id.count_down_view);
        // Starts empty; onTick writes the countdown into it during a lockout.
        countdownText.setText(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swirlIcon = fingerView.findViewById(R.id.icon_finger);
            swirlIcon.setState(SwirlView.State.ON);
        }

        // This toggle is change_style_icon, and its drawable is set as the view's background
        // rather than as its image.
        final ImageView change = getView().findViewById(R.id.change_style_icon);
        // Made invisible unless a fingerprint is enrolled and fingerprint unlock is enabled in
        // prefs.
        if (fingerprintEnrolled && AppLockPrefs.isFingerprintEnabled(context)) {
            change.setBackground(getResources().getDrawable(R.drawable.ic_dialpad_white_24dp));
        } else {
            change.setVisibility(View.INVISIBLE);
        }
        // If the fingerprint panel is hidden, the click shows it over a hidden keypad, sets the
        // dialpad icon and starts listening when enabled. Otherwise it shows the keypad again,
        // switches to the fingerprint icon and stops listening.
        change.setOnClickListener(view -> {
            if (fingerView.getVisibility() != View.VISIBLE) {
                fingerView.setVisibility(View.VISIBLE);
                change.setBackground(getResources().getDrawable(R.drawable.ic_dialpad_white_24dp));
                inputView.setVisibility(View.INVISIBLE);
                if (fingerprintEnrolled && AppLockPrefs.isFingerprintEnabled(context)) {
                    fingerprintHelper.startListening();
                }
            } else {
                fingerView.setVisibility(View.INVISIBLE);
                inputView.setVisibility(View.VISIBLE);
                change.setBackground(getResources().getDrawable(R.drawable.ic_fingerprint_white_24dp));
                if (fingerprintEnrolled) {
                    fingerprintHelper.stopListening();
                }
            }
        });

        // 10: passcode lock, 20: pattern lock
        switch (lockMode) {
            case ThemeRegistry.passcodeType:
                lockType = AppLockPrefs.getPasscodeStyle(getContext());
                setupPasscodeView();
                break;
            case ThemeRegistry.patternType:
                lockType = AppLockPrefs.getPatternStyle(getContext());
                setupPatternView();
                break;
        }

        // fingerView is added last, so it is drawn above the keypad; visibility alone decides
        // which one is seen.
        contentView.addView(inputView);
        contentView.addView(fingerView);

        // Enrolled and enabled shows the fingerprint panel and starts listening. Enrolled but
        // disabled shows the keypad. Otherwise only the fingerprint panel is hidden.
        if (fingerprintAvailable && fingerprintEnrolled) {
            if (AppLockPrefs.isFingerprintEnabled(context)) {
                fingerView.setVisibility(View.VISIBLE);
                inputView.setVisibility(View.INVISIBLE);
                fingerprintHelper.startListening();
            } else {
                inputView.setVisibility(View.VISIBLE);
                fingerView.setVisibility(View.INVISIBLE);
            }
        } else {
            fingerView.setVisibility(View.INVISIBLE);
        }

        // Reached only after both panels are in the frame, and only when setListener was called
        // before setupViews.
        if (listener != null) {
            listener.onReady();
        }

    }

    /**
     * Style 1 selects the classic pattern layout and style 2 the modern one; the controller then
     * gets the stored pattern and the callback.
     */
    private void setupPatternView() {
        switch (lockType) {
            case 1:
                keypadView = inflater.inflate(R.layout.core_pattern_layout_classic, null);
                patternController = new ClassicPatternLock(keypadView, true);
                break;
            case 2:
                keypadView = inflater.inflate(R.layout.core_pattern_layout_modern, null);
                patternController = new ModernPatternLock(keypadView, true);
                break;
        }
        patternController.setStoredPattern(AppLockPrefs.getPattern(getContext()));
        //Register pattern listener
        patternController.setCallback(new BasePatternView.PatternListener() {
            @Override
            public void onPatternSuccess(LockPatternView view) {
                onUnlocked();
            }

            @Override
            public void onPatternFailure(LockPatternView view) {
                // Records the failed attempt with FailureTracker, then shows the
                // incorrect-password toast.
                FailureTracker.trackFailure(getContext());
                ToastUtils.show(getContext(), getString(R.string.incorrect_pass));

            }
        });
        // The pattern keypad becomes the view that setupContent adds and the toggle switches.
        inputView = keypadView;
    }

    @Override
    public void onResume() {
        // Restarts listening on each resume while a fingerprint is enrolled and enabled; onStop
        // stops it.
        if (fingerprintEnrolled && AppLockPrefs.isFingerprintEnabled(context)) {
            fingerprintHelper.startListening();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // fingerprintAvailable is enough here, because the helper exists whenever the hardware is
        // supported.
        if (fingerprintAvailable) {
            fingerprintHelper.stopListening();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters the tick listener added in setupViews, so onTick stops arriving after
        // destruction.
        TickDispatcher.getInstance().removeListener(context, this);
        super.onDestroy();
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Style 1 to 6 each choose a layout and a controller; styles 2 and 3 inflate the same layout.
     * With a null root, the true attachToRoot flag changes nothing, so each view is returned
     * unattached.
     */
    private void setupPasscodeView() {
        switch (lockType) {
            case 1:
                keypadView = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                passcodeController = new ClassicPasscodeLock(keypadView, true);
                break;
            case 2:
                keypadView = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeController = new DigitPasscodeLock(keypadView, true);
                break;
            case 3:
                keypadView = inflater.inflate(R.layout.core_passcode_layout, null, true);
                passcodeController = new PasscodeVariantLock(keypadView, true);
                break;
            case 4:
                keypadView = inflater.inflate(R.layout.core_pass_layout, null, true);
                passcodeController = new PassLockView(keypadView, true);
                break;
            case 5:
                keypadView = inflater.inflate(R.layout.core_circle_keypad, null, true);
                passcodeController = new CircleKeypadLock(keypadView, true);
                break;
            case 6:
                keypadView = inflater.inflate(R.layout.core_love_layout, null, true);
                passcodeController = new LoveLayoutLock(keypadView, true);
                break;
        }


        // The controller checks entries against this stored passcode and reports a match or a
        // mismatch below.
        passcodeController.setPasscode(AppLockPrefs.getPasscode(getContext()));
        passcodeController.setCallback(new BasePasscodeView.PasscodeListener() {
            @Override
            public void onLengthChanged(int length) {

            }

            @Override
            public void onPasscodeMatched(String passcode) {
                onUnlocked();
            }

            @Override
            public void onPasscodeMismatch(String passcode) {

                // Records the failed attempt before the toast, as the pattern path does.
                FailureTracker.trackFailure(getContext());
                ToastUtils.show(getContext(), getString(R.string.incorrect_pass));
            }

            @Override
            public void onPasscodeEntered(String passcode) {

            }
        });
        inputView = keypadView;
    }

    /**
     * Shared by passcode match, pattern success and fingerprint authentication.
     */
    private void onUnlocked() {
        switch (launchMode) {
            case MODE_DEFAULT:
                if (getActivity() != null) {
                    // Stops the sensor before the back stack is popped, so it is not left
                    // listening after the screen closes.
                    if (fingerprintAvailable) {
                        fingerprintHelper.stopListening();
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                // Runs whether or not an activity was present, so onDismiss is always delivered in
                // this branch.
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                break;
        }

    }

    public int getLaunchMode() {
        return launchMode;
    }

    /**
     * Must be called before setupViews for onReady to reach the listener, because setupContent
     * fires it once.
     */
    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * onReady fires when setupContent finishes, and onDismiss fires after a successful unlock.
     */
    public interface PreviewListener {

        void onReady();

        void onDismiss();

    }

    @Override
    public void onUnsupported() {
        // Uses a fixed English message rather than a string resource.
        ToastUtils.show(context, "Your device not support FingerPrint !");
    }

    @Override
    public void onNotRegistered() {
        FailureTracker.showToast(context, R.string.not_registered);

    }

    @Override
    public void onFingerprintIdle() {
    }

    @Override
    public void onAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
        onUnlocked();
    }

    private PreviewListener listener;
    private SwirlView swirlIcon;
    private boolean locked;
    private Intent serviceIntent;

    /**
     * Ignores callbacks when the fragment is not added. errorCode chooses the branch, and
     * helpErrorCode matters only in the fatal case, where it signals a lockout.
     */
    @Override
    public void onError(int helpErrorCode, int errorCode, String message) {

        if (isAdded()) {
            switch (errorCode) {
                case FingerprintHelper.ERROR_FATAL:

                    Logger.logError("xxxxxxxx", message);
                    Logger.logError("xxxxxxxx", "NON_RECOVERABLE_ERROR: " + errorCode);

                    // A lockout sets locked, shows the error icon and starts CountTimeService,
                    // whose ticks later arrive in onTick.
                    if (helpErrorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        titleText.setText(R.string.too_many_attemts);
                        locked = true;
                        swirlIcon.changeState(SwirlView.State.ERROR, true);

                        serviceIntent = new Intent(context, CountTimeService.class);
                        context.startService(serviceIntent);

                    } else {
                        titleText.setText(R.string.use_finger);
                    }

                    break;
                case FingerprintHelper.ERROR_NOT_RECOGNIZED:
                    titleText.setText(R.string.fingerprint_not_recognized);
                    swirlIcon.changeState(SwirlView.State.ERROR, true);

                    // Restores the normal icon and title after 500 ms, unless a lockout has set
                    // locked before then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!locked) {
                                swirlIcon.changeState(SwirlView.State.ON, true);
                                titleText.setText(R.string.use_finger);
                            }
                        }
                    }, 500);

                    break;
                // A recoverable error is only logged and leaves the screen unchanged.
                case FingerprintHelper.ERROR_HELP:
                    Logger.logError("xxxxxxxx", "RECOVERABLE_ERROR" + message);

                    break;
            }
        }
    }

    /**
     * TickDispatcher passes the remaining count; a value of zero or below ends the lockout by
     * clearing locked and resetting the title, icon and countdown.
     */
    @Override
    public void onTick(int timer) {
        if (timer <= 0) {
            titleText.setText(R.string.use_finger);
            swirlIcon.changeState(SwirlView.State.ON, true);
            locked = false;
            countdownText.setText(null);

            // Listening is stopped and then started again 100 ms later, so the sensor gets a fresh
            // session once the lockout is over, if the fingerprint panel is still up in front.
            fingerprintHelper.stopListening();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed() && fingerView.getVisibility() == View.VISIBLE) {
                        fingerprintHelper.startListening();
                    }
                }
            }, 100);
        } else {
            // The first field is always 00 and the second is timer padded to two digits, so 9
            // shows "00:09".
            countdownText.setText("" + String.format("%02d", 0) + ":" + String.format("%02d", timer));
        }
    }

    /**
     * Read only for positions of 1 or more, so setupContent never uses entry 0 here.
     */
    private int[] backgroundDrawables = {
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

    /**
     * Set in onCreateView from the arguments; setupContent uses it to pick and save the
     * background.
     */
    private int position;

}
