/*
 * Passcode style 3 is the shared keypad unchanged; the one-argument constructor passes initView as
 * true.
 */
package com.zennolix.passcode.classic;

import android.view.View;

import com.zennolix.passcode.KeypadPasscodeLock;

/**
 * Passcode style 3.
 */
public class PasscodeVariantLock extends KeypadPasscodeLock {
    public PasscodeVariantLock(View rootView) {
        this(rootView, true);
    }

    public PasscodeVariantLock(View root, boolean initView) {
        super(root, initView);
    }
}
