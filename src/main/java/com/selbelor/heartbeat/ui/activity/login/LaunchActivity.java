/*
 * Launch screen that does no work of its own. Once BaseActivity has set the layout and built
 * LaunchPresenter, initViews asks the presenter to route onward through goLogin. ToastMessage lets
 * the presenter show text through the base toast.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.LaunchPresenter;
import com.selbelor.heartbeat.ui.view.login.LaunchView;

/**
 * 启动页: opens MainActivity when a token and phone are saved, else the login screen.
 */
public class LaunchActivity extends BaseActivity<LaunchPresenter> implements LaunchView {

    @Override
    protected LaunchPresenter getPresenter() {
        return new LaunchPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        presenter.goLogin();
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }
}
