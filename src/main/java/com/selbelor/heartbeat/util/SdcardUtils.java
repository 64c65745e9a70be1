package com.selbelor.heartbeat.util;

import com.selbelor.heartbeat.App;

import java.io.File;

/**
 * App storage paths. getSDPATH is the app's external files folder (no storage permission needed),
 * ending with "/".
 */
public class SdcardUtils {

    public String getSDPATH() {
        File dir = App.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Deletes the folder and everything in it; true when it is gone.
     */
    public static boolean deleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
