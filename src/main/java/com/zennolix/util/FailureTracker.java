package com.zennolix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.zennolix.passcode.AppLockPrefs;

/**
 * Feedback for wrong entries and the lock overlay's window settings.
 */
public class FailureTracker {
    /**
     * Preference key holding the number of wrong entries so far.
     */
    public static final String KEY_FAILURES = "failure_count";

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The overlay covers the screen, shows over the lock screen and takes key input, so Back
     * reaches it.
     */
    public static int getWindowFlags(Context context) {
        return WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    public static void notifyError(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    public static void trackFailure(Context context) {
        AppLockPrefs.putLong(context, KEY_FAILURES, AppLockPrefs.getLong(context, KEY_FAILURES) + 1);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
