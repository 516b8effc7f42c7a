/*
 * Passcode style 2 is the shared keypad with a saved picture loaded into the wallpaper view.
 */
package com.zennolix.passcode.modern;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 2; shows the picture saved under PICTURE_KEY.
 */
public class DigitPasscodeLock extends KeypadPasscodeLock {
    public static final String PICTURE_KEY = "picture_passcode_2";

    public DigitPasscodeLock(View rootView) {
        this(rootView, true);
    }

    public DigitPasscodeLock(View root, boolean initView) {
        super(root, initView);
        // This runs after super returns; with no picture saved, loadPicture returns null and the
        // view keeps its layout image.
        loadPicture(wallpaper, PICTURE_KEY);
    }
}
