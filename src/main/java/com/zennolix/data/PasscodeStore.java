package com.zennolix.data;

import android.content.Context;

/**
 * Application-wide holder the lock controllers share.
 */
public class PasscodeStore {
    private static PasscodeStore instance;
    private final Context context;

    private PasscodeStore(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized PasscodeStore getInstance(Context context) {
        if (instance == null) {
            instance = new PasscodeStore(context);
        }
        return instance;
    }
}
