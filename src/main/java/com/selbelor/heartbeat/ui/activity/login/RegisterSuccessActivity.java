/*
 * Shows that registration succeeded and offers a one-tap login. initViews binds the two views and
 * then calls initData. initData reads the phone and password from the intent extras, puts the
 * phone into the success text, and makes the button pass the same phone and password to
 * LoginPresenter.goLogin.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.LoginPresenter;
import com.selbelor.heartbeat.ui.view.login.LoginView;

/**
 * 注册成功页面
 */
public class RegisterSuccessActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private TextView btnRegisterLogin,tvRegisterSuccess;
    /**
     * These hold the extra keys "phone" and "pwd", not the values; the screen that starts this one
     * must use the same keys.
     */
    private String loginPhone="phone",password="pwd";

    @Override
    protected LoginPresenter getPresenter() {
        return new LoginPresenter(this);
    }
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        btnRegisterLogin = (TextView) findViewById(R.id.btn_register_login);
        tvRegisterSuccess = (TextView) findViewById(R.id.tv_register_success);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The values are final so the click listener below can capture them. getString returns
        // null for a key that is absent.
        final String phone = bundle.getString(loginPhone);
        final String pwd = bundle.getString(password);
        // 用户手机号
        tvRegisterSuccess.setText("已注册成功，登录账号为"+phone);
        btnRegisterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in with the just-registered phone and password as a patient (not the relatives' login).
                presenter.goLogin(phone, pwd, false);
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    public void ToastMessage(String msg) {
    }
}
