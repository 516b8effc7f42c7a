/*
 * Passcode style 5 is the shared keypad unchanged; the one-argument constructor passes initView
 * true.
 */
package com.zennolix.passcode.modern;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 5.
 */
public class CircleKeypadLock extends KeypadPasscodeLock {
    public CircleKeypadLock(View rootView) {
        this(rootView, true);
    }

    public CircleKeypadLock(View root, boolean initView) {
        super(root, initView);
    }
}
