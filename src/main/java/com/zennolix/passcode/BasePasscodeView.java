/*
 * Base for passcode entry screens: it loads the maximum length, the passcode store and the sound
 * and vibration settings, then has subclasses build keys, listeners and animations. checkPasscode,
 * protected for subclasses, compares entered text with the saved passcode, reports through
 * PasscodeListener and calls onPasscodeError on a mismatch. The wallpaper view can be released to
 * recycle its bitmap.
 */
package com.zennolix.passcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.data.PasscodeStore;
import com.bst.applock.R;

public abstract class BasePasscodeView {
    protected final int maxLength;

    protected PasscodeStore storage = null;
    protected String savedPasscode = null;
    protected PasscodeListener callback ;
    protected PasscodeMatcher matcher = new PasscodeMatcher();
    protected boolean inputLocked = false;
    protected ImageView wallpaper;
    protected View rootView;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private ImageView lockIcon;

    public BasePasscodeView(View rootView) {
        this(rootView, true);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * With initView true the subclass hooks run inside this constructor, before the subclass's
     * field initializers and constructor body, so they must not rely on subclass fields; pass
     * false and call initViews later to avoid that.
     */
    public BasePasscodeView(View root, boolean initView) {
        this.rootView = root;
        maxLength = root.getResources().getInteger(R.integer.max_passcode_length);
        storage = PasscodeStore.getInstance(root.getContext());
        wallpaper = root.findViewById(R.id.wallpaper);
        soundEnabled = AppLockPrefs.isSoundEnabled(root.getContext());
        vibrationEnabled = AppLockPrefs.isVibrationEnabled(root.getContext());
        if (initView) {
            initViews();
        }
    }

    /**
     * Hooks run in order: keys, listeners, animations, then onPasscodeReset.
     */
    public void initViews() {
        lockIcon = rootView.findViewById(R.id.ivAppLock);
        initPasscodeKeys();
        initListeners();
        initAnimations();
        onPasscodeReset();
    }

    public void setPasscode(String passcode) {
        savedPasscode = passcode;
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    public void setCallback(PasscodeListener listener) {
        this.callback = listener;
    }

    public void releaseWallpaper() {
        if (wallpaper != null) {
            // Only bitmap drawables are recycled, and the view is cleared afterwards so it does
            // not keep drawing the recycled bitmap.
            if (wallpaper.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            wallpaper.setImageBitmap(null);
        }
    }

    protected void checkPasscode(String entered) {
        // With no saved passcode any entry counts as matched if a listener is set; with neither,
        // the trimmed entry is compared with null, fails, and only onPasscodeError runs.
        if (savedPasscode == null && callback != null) {
            callback.onPasscodeMatched(entered);
        } else if(entered.trim().equals(savedPasscode)) {
            if (callback != null) {
                callback.onPasscodeMatched(entered);
            }
        } else {
            onPasscodeError();
            if (callback != null) {
                callback.onPasscodeMismatch(entered);
            }
        }

    }

    public void setWallpaper(ImageView wallpaper) {
        this.wallpaper = wallpaper;
    }


    public ImageView getLockIcon() {
        return lockIcon;
    }

    public void setLockIcon(ImageView lockIcon) {
        this.lockIcon = lockIcon;
    }

    protected abstract void initPasscodeKeys();

    protected abstract void initListeners();

    protected abstract void initAnimations();

    public abstract void onPasscodeReset();

    public abstract void onPasscodeError();

    /**
     * Interface for Passcode callback
     *
     */
    public interface PasscodeListener {
        void onLengthChanged(int length);

        void onPasscodeMatched(String passcode);

        void onPasscodeMismatch(String passcode);

        void onPasscodeEntered(String passcode);
    }
}
