/*
 * Writes error-level log lines only when App.isDebug is set.
 */
package com.selbelor.heartbeat.util;

import android.util.Log;

import com.selbelor.heartbeat.App;

/**
 * Logs only in debuggable builds.
 */
public class LoggerUtil {

    public static void e(String tag, String msg) {
        if (App.isDebug) {
            // A null msg is logged as the text "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
