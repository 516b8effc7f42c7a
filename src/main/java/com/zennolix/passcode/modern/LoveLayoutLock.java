/*
 * Passcode style 6 is the shared keypad unchanged; the one-argument constructor passes initView
 * true.
 */
package com.zennolix.passcode.modern;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 6.
 */
public class LoveLayoutLock extends KeypadPasscodeLock {
    public LoveLayoutLock(View rootView) {
        this(rootView, true);
    }

    public LoveLayoutLock(View root, boolean initView) {
        super(root, initView);
    }
}
