/*
 * Screen for changing the login password. It binds three password fields and a confirm button. On
 * each tap it hands the trimmed text of the current password, and of the new password typed twice,
 * to ModifyPwdPresenter.modify. Messages from the presenter come back through ToastMessage and are
 * shown as toasts, and the back row only closes the screen.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.setting.ModifyPwdPresenter;
import com.selbelor.heartbeat.ui.view.setting.ModifyPwdView;
import com.selbelor.heartbeat.widget.ClearEditText;

/**
 * 功能介绍: 修改登录密码
 */
public class ModifyPwdActivity extends BaseActivity<ModifyPwdPresenter> implements ModifyPwdView {

    private LinearLayout llRePasswordBack;
    private ClearEditText currPwd;
    private ClearEditText newPwd1;
    private ClearEditText newPwd2;
    private Button ok;

    @Override
    protected ModifyPwdPresenter getPresenter() {
        // A new presenter is made for this screen, with the activity passed in as its view.
        return new ModifyPwdPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llRePasswordBack = (LinearLayout) findViewById(R.id.ll_re_password_back);
        currPwd = (ClearEditText) findViewById(R.id.currPwd);
        newPwd1 = (ClearEditText) findViewById(R.id.newPwd1);
        newPwd2 = (ClearEditText) findViewById(R.id.newPwd2);
        ok = (Button) findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is trimmed, so " abc " reaches the presenter as "abc". The arguments
                // go in the order current password, new password, repeated new password.
                presenter.modify(currPwd.getText().toString().trim(), newPwd1.getText().toString().trim(), newPwd2.getText().toString().trim());

            }
        });
        llRePasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void ToastMessage(String text) {
        toast(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }
}
