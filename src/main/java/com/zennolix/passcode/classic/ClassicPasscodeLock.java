/*
 * Passcode style 1 is the shared keypad unchanged; the one-argument constructor passes initView as
 * true.
 */
package com.zennolix.passcode.classic;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 1.
 */
public class ClassicPasscodeLock extends KeypadPasscodeLock {
    public ClassicPasscodeLock(View rootView) {
        this(rootView, true);
    }

    public ClassicPasscodeLock(View root, boolean initView) {
        super(root, initView);
    }
}
