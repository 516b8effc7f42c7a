/*
 * Base for pattern lock screens that listens to a LockPatternView and checks each finished pattern
 * against a stored pattern string. initLock wires things in order: subclass listeners, then the
 * sound, vibration and show-pattern settings from AppLockPrefs, then the pattern view, which
 * receives those settings, then subclass views. A finished pattern disables input, shows correct
 * or wrong, and after a 500 ms delay notifies the PatternListener, clears the drawing and
 * re-enables input. release unregisters the screen receiver if one is set and clears the wallpaper
 * image.
 */
package com.zennolix.passcode;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.data.PasscodeStore;
import com.bst.applock.R;

import java.util.List;

import locker.android.lockpattern.widget.LockPatternUtils;
import locker.android.lockpattern.widget.LockPatternView;

public abstract class BasePatternView implements LockPatternView.OnPatternListener {
    /**
     * How long the correct or wrong display stays before the listener is told and input reopens.
     */
    private static final long DELAY_MS = 500;
    protected PasscodeStore storage = null;
    protected String storedPattern = null;
    protected PasscodeMatcher matcher = new PasscodeMatcher();
    protected boolean inputLocked = false;
    protected PatternListener callback;
    protected Bitmap wallpaperBitmap = null;
    protected View rootView;
    protected ImageView wallpaper;
    protected LockPatternView patternView;
    /**
     * Left null here; release unregisters it only if something has set it.
     */
    BroadcastReceiver screenReceiver;
    private boolean soundEnabled;
    private boolean tactileEnabled;
    private boolean displayPattern;
    private ImageView lockIcon;

    public BasePatternView(View rootView) {
        this(rootView, true);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isTactileEnabled() {
        return tactileEnabled;
    }

    /**
     * When initView is true, initLock runs here, so subclass hooks execute before subclass fields
     * are initialized.
     */
    public BasePatternView(View root, boolean initView) {
        this.rootView = root;
        storage = PasscodeStore.getInstance(root.getContext());
        wallpaper = root.findViewById(R.id.wallpaper);
        if (initView) {
            initLock();
        }

    }

    /**
     * Settings must be read before initPatternView, which pushes them into the view; reading them
     * later would apply the defaults of false.
     */
    public void initLock() {
        initListeners();
        soundEnabled = AppLockPrefs.isSoundEnabled(rootView.getContext());
        tactileEnabled = AppLockPrefs.isVibrationEnabled(rootView.getContext());
        displayPattern = AppLockPrefs.isShowPattern(rootView.getContext());
        lockIcon = rootView.findViewById(R.id.ivAppLock);
        initPatternView();
        initViews();

    }

    public ImageView getLockIcon() {
        return lockIcon;
    }

    public void setLockIcon(ImageView lockIcon) {
        this.lockIcon = lockIcon;
    }

    public void setWallpaper(ImageView wallpaper) {
        this.wallpaper = wallpaper;
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    public LockPatternView getPatternView() {
        return patternView;
    }

    public void setStoredPattern(String pattern) {
        storedPattern = pattern;
    }

    /**
     * Needs a pattern_view in the root layout; the view reports back to this object through the
     * OnPatternListener methods below.
     */
    private void initPatternView() {
        patternView = rootView.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        patternView.setTactileFeedbackEnabled(tactileEnabled);
        patternView.setSoundFeedbackEnabled(soundEnabled);
        patternView.setEnabledDisplayPattern(displayPattern);
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    public void setCallback(PatternListener listener) {
        this.callback = listener;
    }

    /**
     * Left empty, like the two methods below; only a finished pattern is acted on, in
     * onPatternDetected.
     */
    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Patterns of zero or one cell are ignored and input stays enabled, so a single tap is not
        // an attempt.
        if (pattern.size() > 1) {
            // Input stays off until the delayed runnable re-enables it, so nothing can be drawn
            // during the result display.
            patternView.disableInput();
            String patternString = LockPatternUtils.patternToString(pattern);
            // Check if pattern has been set
            if (storedPattern == null) {
                // With no stored pattern any pattern of two or more cells is accepted.
                showCorrect();
            } else if (patternString.equals(storedPattern)) {
                showCorrect();
            } else {
                showWrong();
            }
        }
    }

    private void showCorrect() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // Runs on the view's thread after DELAY_MS; the listener is told before the drawing is
        // cleared.
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPatternSuccess(patternView);
                }
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, DELAY_MS);
    }

    private void showWrong() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Same timing as showCorrect, with the wrong state shown and onPatternFailure called.
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPatternFailure(patternView);
                }
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, DELAY_MS);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            rootView.getContext().unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Unregisters the receiver before dropping the wallpaper image; unlike
     * BasePasscodeView.releaseWallpaper, the bitmap is not recycled here.
     */
    public void release() {
        unregisterScreenReceiver();
        if (wallpaper != null) {
            wallpaper.setImageBitmap(null);
        }
    }


    /**
     * Interface for patter callback
     */
    public interface PatternListener {
        /**
         * Called when user draw successfully the pattern
         */
        void onPatternSuccess(LockPatternView view);

        /**
         * Called when user failed to draw the pattern
         */
        void onPatternFailure(LockPatternView view);


    }

}
