package com.selbelor.heartbeat.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.selbelor.heartbeat.ui.activity.login.LoginActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.lang.ref.WeakReference;

/**
 * Base of every presenter. The view is held weakly: view.get() is null once the screen is gone.
 * activity is the screen's Activity, or the hosting Activity when the view is a Fragment (the
 * fragment must already be attached when its presenter is built).
 */
public class BasePresenter<V extends BaseView> {

    protected WeakReference<V> view;
    protected Activity activity;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
        if (view instanceof Activity) {
            activity = (Activity) view;
        } else if (view instanceof Fragment) {
            activity = ((Fragment) view).getActivity();
        }
    }

    /**
     * Shows the text through the screen's ToastMessage; nothing when the text is empty or the
     * screen is gone.
     */
    protected void toast(String msg) {
        if (TextUtils.isEmpty(msg) || view == null || view.get() == null) {
            return;
        }
        view.get().ToastMessage(msg);
    }

    protected void startActivitys(Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Opens cls with the "id" extra, which the opened screen reads back with getStringExtra("id").
     */
    protected void startActivitys(Class<?> cls, String id) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    protected void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * A fragment's view gets the result in its own onActivityResult.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if (view.get() instanceof Fragment) {
            ((Fragment) view.get()).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the login screen; the caller finishes its own screen.
     */
    protected void baseGoLogin() {
        startActivitys(LoginActivity.class);
    }

    /**
     * true when no token is stored; the login screen is opened then.
     */
    protected boolean needLogin() {
        if (TextUtils.isEmpty(PreferencesUtils.getString("token"))) {
            baseGoLogin();
            return true;
        }
        return false;
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
