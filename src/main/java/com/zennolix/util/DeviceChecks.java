package com.zennolix.util;

import android.os.Build;

import java.util.Locale;

public class DeviceChecks {

    /** Samsung devices before Marshmallow had their own fingerprint API, not the platform one. */
    public static boolean usesVendorFingerprintApi() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** Makers whose fingerprint enrolment sits in the main Settings screen. */
    public static boolean shouldUseMainSettings() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.equals("xiaomi") || maker.equals("huawei");
    }
}
