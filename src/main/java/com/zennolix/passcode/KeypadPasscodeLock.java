/*
 * Digit keypad input shared by the passcode styles. initPasscodeKeys creates the input buffer and
 * builds the dot row, and initListeners wires each key to onKey. onKey appends or deletes a digit,
 * redraws the dots and notifies the callback. Once maxLength digits are entered it hands the code
 * to the callback and to checkPasscode, then starts a fresh buffer. onPasscodeError and
 * onPasscodeReset clear the buffer and set showingError, which updateDots reads to draw either all
 * wrong dots or the fill state. The static loadPicture also serves the pattern style.
 */
package com.zennolix.passcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bst.applock.R;
import com.zennolix.util.BitmapLoader;

import java.io.File;

/**
 * The shared keypad of every passcode style: keys key_0..key_9 and key_delete, and one dot per
 * digit inside the LinearLayout dots. Fields have no initialisers because the base constructor
 * calls initViews() before they would run.
 */
public abstract class KeypadPasscodeLock extends BasePasscodeView {
    /**
     * The array index is the digit each key enters, as initListeners passes i with KEY_IDS[i].
     */
    private static final int[] KEY_IDS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
    private static final long VIBRATE_MS = 30;

    private StringBuilder input;
    private LinearLayout dots;
    /**
     * True from onPasscodeError until the next key press or onPasscodeReset.
     */
    private boolean showingError;

    public KeypadPasscodeLock(View rootView) {
        super(rootView);
    }

    public KeypadPasscodeLock(View root, boolean initView) {
        super(root, initView);
    }

    /**
     * Shows the picture saved under key (a file path in AppLockPrefs) in target, scaled to the
     * screen height. Returns the bitmap, or null when none is saved or it cannot be read.
     */
    public static Bitmap loadPicture(ImageView target, String key) {
        // A missing target gives null without touching preferences.
        if (target == null) {
            return null;
        }
        Context ctx = target.getContext();
        String path = AppLockPrefs.getPreferences(ctx).getString(key, null);
        // The path can still be stored after its file is deleted, so the file's existence is
        // checked as well.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // The screen height in pixels is the size handed to the loader.
        int height = target.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = new BitmapLoader(ctx).loadScaledBitmap(path, height);
        // If decoding fails, the target keeps whatever image it already showed.
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    @Override
    protected void initPasscodeKeys() {
        input = new StringBuilder();
        dots = rootView.findViewById(R.id.dots);
        // Dots are built only when the layout declares none. A layout with its own dots keeps
        // them, and a second init does not add another row.
        if (dots != null && dots.getChildCount() == 0) {
            // Sixteen dp in pixels: at density 2.0 each dot is 32 px square with 16 px margins on
            // the left and right.
            int size = (int) (16 * rootView.getResources().getDisplayMetrics().density);
            for (int i = 0; i < maxLength; i++) {
                ImageView dot = new ImageView(rootView.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                dots.addView(dot, lp);
            }
        }
    }

    @Override
    protected void initListeners() {
        for (int i = 0; i < KEY_IDS.length; i++) {
            setKey(KEY_IDS[i], i);
        }
        // The value -1 marks delete for onKey.
        setKey(R.id.key_delete, -1);
    }

    private void setKey(int id, final int digit) {
        View key = rootView.findViewById(id);
        if (key == null) {
            return;
        }
        // The view's own click sound is turned off so onKey alone decides whether a click sound
        // plays.
        key.setSoundEffectsEnabled(false);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(digit);
            }
        });
    }

    @Override
    protected void initAnimations() {
    }

    private void onKey(int digit) {
        // While input is locked, a tap gives no sound or vibration and leaves the input unchanged.
        if (inputLocked) {
            return;
        }
        if (isSoundEnabled()) {
            rootView.playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (isVibrationEnabled()) {
            Vibrator vibrator = (Vibrator) rootView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
        // Any key ends the error display, so the redraw below shows the fill state again.
        showingError = false;
        if (digit < 0) {
            // Delete on an empty buffer changes nothing, but the dots are still redrawn and the
            // callback still gets the length.
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < maxLength) {
            input.append(digit);
        }
        updateDots();
        if (callback != null) {
            callback.onLengthChanged(input.length());
        }
        // Only a digit can complete the code. With maxLength 4, the fourth digit passes "1234" to
        // the callback first, then to checkPasscode.
        if (digit >= 0 && input.length() == maxLength) {
            String code = input.toString();
            if (callback != null) {
                callback.onPasscodeEntered(code);
            }
            checkPasscode(code);
            // The buffer is cleared after the check so the next tap starts a new code.
            input = new StringBuilder();
            // If checkPasscode led to onPasscodeError, the wrong dots stay until the next key;
            // otherwise the row is redrawn empty.
            if (!showingError) {
                updateDots();
            }
        }
    }

    private void updateDots() {
        if (dots == null) {
            return;
        }
        // Before init the buffer is null, which counts as length 0.
        int length = input == null ? 0 : input.length();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The error state wins over fill state; every dot must be an ImageView for the cast
            // below.
            int res = showingError ? R.drawable.dot_wrong : i < length ? R.drawable.dot_filled : R.drawable.dot_empty;
            ((ImageView) dots.getChildAt(i)).setImageResource(res);
        }
    }

    @Override
    public void onPasscodeReset() {
        input = new StringBuilder();
        showingError = false;
        updateDots();
    }

    @Override
    public void onPasscodeError() {
        input = new StringBuilder();
        showingError = true;
        updateDots();
    }
}
