/*
 * Runs the login screen: it styles the phone and password inputs as they change and hands login
 * and navigation requests to the presenter that getPresenter creates. The text watchers and focus
 * listeners on both fields recolour the underline views and call isBeginLogin, which decides
 * whether the login button is enabled. Pressing login reaches presenter.goLogin only when the
 * stored "sp_is_first_login" preference is "1"; otherwise it opens AgreementActivity. Each
 * onResume clears both fields, so the button returns to its disabled state whenever the screen
 * comes back into view.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.LoginPresenter;
import com.selbelor.heartbeat.ui.view.login.LoginView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.StatusBarUtil;
import com.selbelor.heartbeat.widget.ClearEditText;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private String TAG = "LoginActivity";

    private ClearEditText edPhone;
    private EditText edPwd;
    private CheckBox pwd_checkbox, relatives_checkbox;
    private TextView goRegister;
    private TextView forgetPwd;
    private TextView login,tvEdPhone,tvEdPwd,tvPrivacy;
    private ImageView ivEdtExit;
    /**
     * Underline views under the phone and password fields, coloured black_phone_btm while their
     * field holds text and black_login while it is empty.
     */
    private View loginPhone, loginPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

        edPhone = findViewById(R.id.ed_login_Phone);
        edPwd = findViewById(R.id.ed_login_Pwd);
        pwd_checkbox = findViewById(R.id.pwd_login_checkbox);
        relatives_checkbox = findViewById(R.id.relatives_checkbox);
        goRegister = findViewById(R.id.go_login_Register);
        forgetPwd = findViewById(R.id.forgetPwd);
        login = findViewById(R.id.tv_login_login);
        loginPhone = findViewById(R.id.login_phone);
        loginPwd = findViewById(R.id.login_pwd);
        tvEdPhone = findViewById(R.id.tv_ed_phone);
        tvEdPwd = findViewById(R.id.tv_ed_pwd);
        tvPrivacy = findViewById(R.id.tv_login_privacy);

        // 默认隐藏密码
        edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 密码显示 隐藏 控制
        pwd_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Swapping the transformation method can move the cursor, so it is put back at
                    // the length of the trimmed text. This is the true end unless the password has
                    // leading or trailing spaces.
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                } else {
                    edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                }
            }
        });

        // 跳转注册界面
        goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goRegister();
            }
        });

        // 跳转忘记密码界面
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.forgetPwd();
            }
        });

        // 登录逻辑
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "1" sends the user to the agreement screen, including a
                // null result, because "1".equals(null) is false.
                if ("1".equals(PreferencesUtils.getString("sp_is_first_login"))){ //第一次进入需要隐私协议
                    login();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, AgreementActivity.class);
                    intent.putExtra("forRegist",true); // 为注册
                    // The extra key is the isFirst field, whose value is "isFirst". It is already
                    // set here because field initializers run when the activity is constructed,
                    // before any lifecycle callback.
                    intent.putExtra(isFirst, "2");
                    startActivity(intent);
                }

            }
        });

        //设置输入监听
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s.length() - count + after is the length the text will have once this edit is
                // applied. For example, for "13" with both characters selected and deleted,
                // count=2 and after=0, so 2-2+0=0 and the empty styling is chosen before the field
                // is actually empty.
                if (s.length() - count + after > 0) {
                    edPhone.setClearIconVisible(true);
                    loginPhone.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    edPhone.setClearIconVisible(false);
                    loginPhone.setBackgroundResource(R.color.black_login);
                }
                // At this point getText still returns the old content, so this call can be one
                // edit behind. The calls in onTextChanged and afterTextChanged are the ones that
                // see the new text.
                isBeginLogin();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isBeginLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isBeginLogin();
            }
        });
        edPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same predicted-length check as for the phone field, but the password field has
                // no clear icon to toggle.
                if (s.length() - count + after > 0) {
                    loginPwd.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    loginPwd.setBackgroundResource(R.color.black_login);
                }
                isBeginLogin();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isBeginLogin();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isBeginLogin();
            }
        });

        //手机号输入焦点
        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining and losing focus run the same code. Both re-sync the clear icon and
                // underline with the current text length.
                if (!b) {
                    if (edPhone.getText().length() > 0) {
                        edPhone.setClearIconVisible(true);
                        loginPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        edPhone.setClearIconVisible(false);
                        loginPhone.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edPhone.getText().length() > 0) {
                        edPhone.setClearIconVisible(true);
                        loginPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        edPhone.setClearIconVisible(false);
                        loginPhone.setBackgroundResource(R.color.black_login);
                    }
                }
                isBeginLogin();
            }
        });
        //密码输入焦点
        edPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Both branches only re-sync the underline colour with whether the password is
                // empty.
                if(!b){
                    if (edPwd.getText().length()>0){
                        loginPwd.setBackgroundResource(R.color.black_phone_btm);
                    }else {
                        loginPwd.setBackgroundResource(R.color.black_login);
                    }
                }else {
                    if (edPwd.getText().length()>0){
                        loginPwd.setBackgroundResource(R.color.black_phone_btm);
                    }else {
                        loginPwd.setBackgroundResource(R.color.black_login);
                    }
                }
                isBeginLogin();
            }
        });

        // 隐私协议
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });
    }



    /**
     * Enables login only when the phone field is non-empty and the password is exactly 6
     * characters. For example, "138" with "12345" stays disabled, and typing a sixth character
     * enables it. The lengths are counted on the untrimmed text.
     */
    private void isBeginLogin() {
        if (edPhone.getText().length() > 0 && edPwd.getText().length() == 6) {
            login.setBackgroundResource(R.mipmap.login_btn_activation);
            login.setEnabled(true);
        } else {
            login.setBackgroundResource(R.mipmap.login_btn_default);
            login.setEnabled(false);
        }
    }


    /**
     * Sends the trimmed phone number, the trimmed password and the relatives checkbox state to the
     * presenter. It is called only from the login click handler after the preference check.
     */
    private void login() {
        presenter.goLogin(edPhone.getText().toString().trim(),
                edPwd.getText().toString().trim(),
                relatives_checkbox.isChecked());
    }

    @Override
    protected LoginPresenter getPresenter() {
        // Builds a new presenter bound to this activity as its LoginView.
        return new LoginPresenter(this);
    }
    /**
     * Key used for the "2" extra passed to AgreementActivity.
     */
    private String isFirst = "isFirst";
    @Override
    protected void onResume() {
        // Clearing the fields fires the text watchers, which disable the login button through
        // isBeginLogin. The backgrounds are also reset explicitly after setText.
        super.onResume();
        // Any exception while clearing the fields is printed and swallowed, so the screen
        // continues even if a later reset step is skipped.
        try {
            edPhone.setText("");
            edPwd.setText("");
            loginPhone.setBackgroundResource(R.color.black_login);
            loginPwd.setBackgroundResource(R.color.black_login);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void ToastMessage(String msg) {
        try {
            toast(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent through StatusBarUtil, passing the inherited activity
        // and null as the second argument.
        StatusBarUtil.setTranslucentForImageView(activity, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
