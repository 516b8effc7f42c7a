package com.zennolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the tests: start the app, set the secret, type on a keypad.
 */
public final class LockTestSupport {
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private LockTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A passcode set up before, as after a finished first run. */
    public static void setPasscode(String passcode) {
        AppLockPrefs.setPasscode(passcode, app());
        AppLockPrefs.enableLock(app());
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the digit keys under root, then lets the main looper run. */
    public static void type(View root, String digits) {
        for (char c : digits.toCharArray()) {
            root.findViewById(KEYS[c - '0']).performClick();
        }
        idle();
    }
}
