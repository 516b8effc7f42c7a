/*
 * Gives access to the system FingerprintManager plus two yes/no checks on it; below API 23 there
 * is no manager and both checks return false.
 */
package com.zennolix.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintSupport {

    static FingerprintManager getManager(Context context) {
        // FingerprintManager exists only from API 23, so older devices get null, which the checks
        // treat as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isSupported(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
