package com.bsoft.core;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the bsoft core package helper: asks the PackageManager. */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
