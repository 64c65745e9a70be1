package com.selbelor.heartbeat.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The open screens, pushed and popped by BaseActivity; popAllActivitys finishes all of them.
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ActivityStack getScreenManager() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every tracked screen; a screen started just before this call is not created yet and
     * stays.
     */
    public void popAllActivitys() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
