/*
 * Chooses the first screen at start-up. When both the stored token and sp_userPhone are non-empty,
 * as LoginPresenter leaves them after a successful login, MainActivity opens; otherwise the base
 * login flow starts. The launch activity is finished in either case.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import android.text.TextUtils;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.LaunchView;
import com.selbelor.heartbeat.util.PreferencesUtils;

public class LaunchPresenter extends BasePresenter<LaunchView> {

    public LaunchPresenter(LaunchView view) {
        super(view);
    }

    public void goLogin() {
        String token = PreferencesUtils.getString("token");
        String phone = PreferencesUtils.getString("sp_userPhone");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
            startActivitys(MainActivity.class);
        } else {
            baseGoLogin();
        }
        activity.finish();
    }
}
