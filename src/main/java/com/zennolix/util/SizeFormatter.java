/*
 * Turns a byte count into a short human-readable size using 1024-based units.
 */
package com.zennolix.util;

import java.util.Locale;

public class SizeFormatter {

    /** "12.3 MB", "512 KB", "100 B"; null for 0 or less. */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return null;
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            // Integer division truncates: 1536 bytes gives "1 KB".
            return (bytes / 1024) + " KB";
        }
        if (bytes < 1024L * 1024 * 1024) {
            // Locale.US keeps a dot as the decimal mark: 1572864 bytes gives "1.5 MB".
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }
}
