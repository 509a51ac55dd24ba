/*
 * Turns the total size of several folder trees into a short text with a unit, walking each tree
 * recursively.
 */
package com.renrera.browse.util;

import java.io.File;
import java.util.Locale;

public class FileSizeUtils {
    /**
     * Largest unit is GB, so bigger totals stay in GB: 5 TB prints as "5120.00GB".
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The summed size of all files below the given folders, as text with a unit: "0B" when there
     * is nothing, else e.g. "512B", "1.50KB".
     */
    public static String getTotalSize(String[] dirs) {
        // An empty dirs array leaves this at 0 and gives "0B".
        long size = 0;
        for (String dir : dirs) {
            size += sizeOf(new File(dir));
        }
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value drops below 1024: 3145728 bytes becomes 3072, then 3, so
        // the result is "3.00MB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language is.
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, or for a missing or unreadable path; only a
        // plain file adds its length, the others add 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
