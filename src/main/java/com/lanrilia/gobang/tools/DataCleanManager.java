/*
 * Both public methods walk the internal cache folder and the external one, whose getter can return
 * null. The private helpers recurse depth-first and treat a null or missing folder as empty, so an
 * absent external cache adds 0 bytes and counts as cleared.
 */
package com.lanrilia.gobang.tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's cache folders (internal and external).
 */
public class DataCleanManager {
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        // Bytes to megabytes with two decimals, in the US locale so the separator is a dot:
        // 1048576 bytes gives "1.00 MB".
        return String.format(Locale.US, "%.2f MB", size / 1024.0 / 1024.0);
    }

    public static boolean clearAllCache(Context context) {
        // The single & evaluates both sides, so the external folder is cleared even when the
        // internal one failed.
        return deleteContents(context.getCacheDir()) & deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        for (File child : file.listFiles()) {
            size += folderSize(child);
        }
        return size;
    }

    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) return true;
        boolean deleted = true;
        for (File child : dir.listFiles()) {
            deleted &= deleteContents(child) && child.delete();
        }
        return deleted;
    }
}
