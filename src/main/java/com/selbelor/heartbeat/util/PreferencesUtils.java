package com.selbelor.heartbeat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbelor.heartbeat.App;

/**
 * String settings in one app-private file. A missing key reads as "" (or the given default), never
 * null. Writes use apply(), so any thread may call these.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "heartbeat";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(App.getInstance(), key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getString(App.getInstance(), key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        putString(App.getInstance(), key, value);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
