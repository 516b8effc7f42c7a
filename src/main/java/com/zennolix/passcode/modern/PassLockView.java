/*
 * Passcode style 4 is the shared keypad with a saved picture loaded into the wallpaper view.
 */
package com.zennolix.passcode.modern;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 4; shows the picture saved under PICTURE_KEY.
 */
public class PassLockView extends KeypadPasscodeLock {
    public static final String PICTURE_KEY = "picture_passcode_4";

    public PassLockView(View rootView) {
        this(rootView, true);
    }

    public PassLockView(View root, boolean initView) {
        super(root, initView);
        // This runs after super returns; a null result leaves the view's layout image in place.
        loadPicture(wallpaper, PICTURE_KEY);
    }
}
