/*
 * Keeps one lazily created PasscodeStore; getInstance is synchronized so concurrent first calls
 * still create only one instance.
 */
package com.zennolix.data;

import android.content.Context;

/**
 * Application-wide holder the lock controllers share.
 */
public class PasscodeStore {
    private static PasscodeStore instance;

    public static synchronized PasscodeStore getInstance(Context context) {
        if (instance == null) {
            instance = new PasscodeStore();
        }
        return instance;
    }
}
