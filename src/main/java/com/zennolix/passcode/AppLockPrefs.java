/*
 * Static typed getters and setters over one private preferences file. Each setter goes through
 * put, which picks the editor method from the value's runtime type and writes with apply(). Each
 * getter reads its key with a fixed default, so a key that was never written still gives a usable
 * value. Most per-app entries are separate keys built from the package name. The first-start flags
 * are also separate keys; their names are tracked in a stored string set so resetFirstAppFlag can
 * clear them all together.
 */
package com.zennolix.passcode;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolix.util.ThemeRegistry;

import java.util.Set;

/**
 * Every setting of the app, kept in one SharedPreferences file.
 */
public class AppLockPrefs {
    private static final String PREFS_NAME = "app_lock_prefs";
    /**
     * Holds the names of the per-app first-start flag keys, not the flag values themselves.
     */
    private static final String KEY_START_APP_SET = "key_list_state_start_app";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Chooses the editor call from the runtime type of value: Boolean, Integer and Long go to
     * their own put methods. Anything else is cast to String, so another type throws
     * ClassCastException, and a null value reaches putString, which the platform treats as
     * removing the key.
     */
    private static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static long getLong(Context context, String key) {
        // A key that was never written reads as 0.
        return getPreferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static Set<String> getStringSet(Context context, String key) {
        // Returns null when no set is stored; the returned set belongs to SharedPreferences and
        // must not be modified in place.
        return getPreferences(context).getStringSet(key, null);
    }

    public static void putStartAppSet(Context context, Set<String> keys) {
        // Replaces the whole stored set under KEY_START_APP_SET; resetFirstAppFlag later walks
        // this set.
        getPreferences(context).edit().putStringSet(KEY_START_APP_SET, keys).apply();
    }

    /**
     * Sets every "start_first_app" flag of the stored key set back to false, so each locked app
     * asks again on its next start.
     */
    public static void resetFirstAppFlag(Context context) {
        Set<String> keys = getStringSet(context, KEY_START_APP_SET);
        // If the set was never stored, nothing is written.
        if (keys != null) {
            // One editor collects every flag, so a single apply writes them all together.
            SharedPreferences.Editor editor = getPreferences(context).edit();
            for (String key : keys) {
                editor.putBoolean(key, false);
            }
            editor.apply();
        }
    }

    public static boolean isLocked(Context context, String packageName) {
        // Each package has its own key: package a.b is stored under locked_a.b. A package that was
        // never set reads as not locked.
        return getBoolean(context, "locked_" + packageName);
    }

    public static void setLocked(Context context, String packageName, boolean locked) {
        put(context, "locked_" + packageName, locked);
    }

    public static void markUnlocked(String packageName, Context context) {
        // Argument order here is package first, then context, unlike setLocked.
        put(context, "last_unlocked_package", packageName);
    }

    public static String getPasscode(Context context) {
        // Null until a passcode has been saved.
        return getPreferences(context).getString("passcode", null);
    }

    public static void setPasscode(String passcode, Context context) {
        put(context, "passcode", passcode);
    }

    public static String getPattern(Context context) {
        // Null until a pattern has been saved.
        return getPreferences(context).getString("pattern", null);
    }

    public static void setPattern(String pattern, Context context) {
        put(context, "pattern", pattern);
    }

    /**
     * 10 = passcode, 20 = pattern.
     */
    public static int getPasswordMode(Context context) {
        // Falls back to ThemeRegistry.passcodeType when no mode was ever saved, so a fresh install
        // starts in passcode mode.
        return getPreferences(context).getInt("password_mode", ThemeRegistry.passcodeType);
    }

    public static void setPasswordMode(int mode, Context context) {
        put(context, "password_mode", mode);
    }

    public static int getPasscodeStyle(Context context) {
        // Falls back to ThemeRegistry.defaultPasscodeStyle when unset.
        return getPreferences(context).getInt("passcode_style", ThemeRegistry.defaultPasscodeStyle);
    }

    public static void setPasscodeStyle(int style, Context context) {
        put(context, "passcode_style", style);
    }

    public static int getPatternStyle(Context context) {
        // Falls back to ThemeRegistry.defaultPatternStyle when unset.
        return getPreferences(context).getInt("pattern_style", ThemeRegistry.defaultPatternStyle);
    }

    public static void setPatternStyle(int style, Context context) {
        put(context, "pattern_style", style);
    }

    public static void setPasswordChanged(boolean changed, Context context) {
        put(context, "password_changed", changed);
    }

    /**
     * 1 = once until the screen goes off, 2 = again after the delay, 3 = every time.
     */
    public static int getLockOption(Context context) {
        // An unset option reads as 3.
        return getPreferences(context).getInt("lock_option", 3);
    }

    public static void setLockOption(int option, Context context) {
        put(context, "lock_option", option);
    }

    public static long getDelayTime(Context context) {
        // Reads as 10000 when never set.
        return getPreferences(context).getLong("delay_time", 10000);
    }

    public static void setDelayTime(Context context, long delay) {
        put(context, "delay_time", delay);
    }

    public static int getDelayIndex(Context context) {
        // Kept under its own key; nothing in this class ties it to delay_time, so changing one
        // does not update the other.
        return getPreferences(context).getInt("delay_index", 0);
    }

    public static void setDelayIndex(Context context, int index) {
        put(context, "delay_index", index);
    }

    public static int getBackgroundIndex(Context context) {
        // Reads as 0 when unset.
        return getPreferences(context).getInt("background_index", 0);
    }

    public static void setBackgroundIndex(int index, Context context) {
        put(context, "background_index", index);
    }

    public static int getThemePosition(Context context) {
        // Reads as 0 when unset.
        return getPreferences(context).getInt("theme_position", 0);
    }

    public static void setThemePosition(int position, Context context) {
        put(context, "theme_position", position);
    }

    public static void setPreviewThemePosition(int position, Context context) {
        // Kept under its own key, separate from theme_position.
        put(context, "preview_theme_position", position);
    }

    public static boolean isCheckOnResume(Context context) {
        // Unlike most flags here, this one reads as true when unset.
        return getPreferences(context).getBoolean("check_on_resume", true);
    }

    public static boolean isLockEnabled(Context context) {
        return getBoolean(context, "lock_enabled");
    }

    public static void enableLock(Context context) {
        // Only ever writes true; this class has no method that writes false under this key.
        put(context, "lock_enabled", true);
    }

    public static boolean isUnlocked(Context context) {
        return getBoolean(context, "unlocked");
    }

    public static void setUnlocked(boolean unlocked, Context context) {
        put(context, "unlocked", unlocked);
    }

    public static void setLaunched(boolean launched, Context context) {
        put(context, "launched", launched);
    }

    public static void setServiceEnabled(boolean enabled, Context context) {
        put(context, "service_enabled", enabled);
    }

    public static String getInitialPackage(Context context) {
        // Null when nothing is stored.
        return getPreferences(context).getString("initial_package", null);
    }

    public static void setDefaultAppsLocked(boolean locked, Context context) {
        put(context, "default_apps_locked", locked);
    }

    public static boolean isNewBadgeShown(Context context) {
        return getBoolean(context, "new_badge_shown");
    }

    public static void setNewBadgeShown(boolean shown, Context context) {
        put(context, "new_badge_shown", shown);
    }

    public static boolean isPasscodeInputLocked(Context context) {
        return getBoolean(context, "passcode_input_locked");
    }

    public static boolean isPatternInputLocked(Context context) {
        return getBoolean(context, "pattern_input_locked");
    }

    public static boolean isSoundEnabled(Context context) {
        // Sound defaults to on; most other flags in this class default to off.
        return getPreferences(context).getBoolean("sound", true);
    }

    public static void setSoundEnabled(boolean enabled, Context context) {
        put(context, "sound", enabled);
    }

    public static boolean isVibrationEnabled(Context context) {
        // Vibration defaults to on when unset.
        return getPreferences(context).getBoolean("vibrate", true);
    }

    public static void setVibrateEnabled(boolean enabled, Context context) {
        put(context, "vibrate", enabled);
    }

    public static boolean isShowPattern(Context context) {
        // Defaults to true, so the drawn pattern stays visible until the user turns this off.
        return getPreferences(context).getBoolean("show_pattern", true);
    }

    public static void setShowPattern(boolean show, Context context) {
        put(context, "show_pattern", show);
    }

    public static boolean isFingerprintEnabled(Context context) {
        // Defaults to false, so fingerprint unlock stays off until it is enabled.
        return getBoolean(context, "fingerprint");
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        put(context, "fingerprint", enabled);
    }

    /**
     * The "show dialog" switch: ask to lock a newly installed app.
     */
    public static boolean isDialogEnabled(Context context) {
        // Reads as false until set.
        return getBoolean(context, "new_app_dialog");
    }

    public static void setDialogEnabled(boolean enabled, Context context) {
        put(context, "new_app_dialog", enabled);
    }

    public static boolean isStatusBarEnabled(Context context) {
        // Reads as false until set.
        return getBoolean(context, "status_bar");
    }

    public static void setStatusBarEnabled(boolean enabled, Context context) {
        put(context, "status_bar", enabled);
    }
}
