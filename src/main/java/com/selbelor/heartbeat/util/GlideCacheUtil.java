/*
 * Measures and clears Glide's image cache. getCacheSize walks the photo cache folder recursively,
 * adds up the file sizes and formats the total in KB, MB or GB. clearImageAllCache empties the
 * memory cache when called on the main thread and empties the disk cache on a new thread. One
 * lazily created shared instance serves all callers.
 */
package com.selbelor.heartbeat.util;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the image cache.
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Size of the image disk cache, as "0KB", "12.5KB", "1.2MB" ...
     */
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return formatSize(dir == null ? 0 : folderSize(dir));
    }

    /**
     * Clears the memory cache (on the UI thread) and the disk cache (on a background thread).
     */
    public void clearImageAllCache(final Context context) {
        // Glide only clears its memory cache on the main thread, so from any other thread this
        // step is skipped and only the disk is cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
        // Clearing the disk cache blocks on file I/O, so it runs on its own thread; getCacheSize
        // called right after may still count files that are about to go.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    private long folderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder that cannot be read, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private String formatSize(long bytes) {
        double kb = bytes / 1024d;
        // Anything under 1024 bytes shows as 0KB.
        if (kb < 1) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until under 1024 or at GB; 1,572,864 bytes gives 1536 KB, then 1.5 MB.
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        // The value is rounded half-up to two decimals and trailing zeros are dropped: 1.50
        // becomes "1.5MB", 1.00 becomes "1MB", and toPlainString keeps 10 as "10" rather than
        // 1E+1.
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
