package com.selbelor.heartbeat;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Application: keeps the instance for the context-free helpers, the debug flag, and the list of
 * open activities (BaseActivity adds and removes them; the last one is the top screen).
 */
public class App extends Application {

    public static boolean isDebug;
    public static List<Activity> mActivitys = new ArrayList<>();

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
