package com.zennolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bst.applock.R;
import com.zennolix.activity.MainActivity;
import com.zennolix.passcode.AppLockPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Shared steps of the tests: start the app, set the secret, type on a keypad, draw a pattern, relock.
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

    /** Touches the pattern view pad at the centre of cell (1..9, row by row). */
    public static void touch(View pad, int action, int cell) {
        float x = pad.getWidth() / 3f * ((cell - 1) % 3 + 0.5f);
        float y = pad.getHeight() / 3f * ((cell - 1) / 3 + 0.5f);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Draws cells (digits 1..9, row by row, as the pattern is stored) with touches on the pattern view
     * under root, then lets its 500 ms delayed result run.
     */
    public static void draw(View root, String cells) {
        View pad = root.findViewById(R.id.pattern_view);
        for (int i = 0; i < cells.length(); i++) {
            touch(pad, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells.charAt(i) - '0');
        }
        touch(pad, MotionEvent.ACTION_UP, cells.charAt(cells.length() - 1) - '0');
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The app is left for 3 s (Home's saved stop time moved back) and resumed. */
    public static void relock(ActivityController<MainActivity> controller) {
        controller.pause().stop();
        // The app reads the wall clock, which the looper clock does not move.
        AppLockPrefs.getPreferences(app()).edit()
                .putString("key_use_last_time", String.valueOf(System.currentTimeMillis() - 3000)).apply();
        controller.restart().start().resume();
        idle();
    }
}
