/*
 * Runs the registration screen: initViews binds the widgets and wires listeners, and each of the
 * four inputs recolours the bar under it and re-checks, through isRegister, whether the register
 * button is enabled. The get-code and register buttons pass trimmed field text to
 * RegisterPresenter. The presenter reports back through the RegisterView callbacks: ToastMessage
 * shows messages, and sendCodeSuccess restyles the code button and starts a 60-second countdown on
 * it. The countdown timer is the one piece of state that lives beyond a single call, and onDestroy
 * cancels it.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.RegisterPresenter;
import com.selbelor.heartbeat.ui.view.login.RegisterView;
import com.selbelor.heartbeat.util.MyCountDownTimer;
import com.selbelor.heartbeat.util.StatusBarUtil;
import com.selbelor.heartbeat.widget.ClearEditText;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity<RegisterPresenter> implements RegisterView {

    /**
     * Sends the phone number to the presenter when clicked; sendCodeSuccess changes its background
     * and text colour and passes it to the countdown timer.
     */
    private Button getCode;
    private ClearEditText edPhone, edPwd, edEqPwd;
    private EditText edCode;
    private CheckBox pwd_checkbox, pwdEqCheckbox, agree_checkbox;
    private TextView register;
    private ImageView ivRegisterBack;
    private TextView tvEqPwd;
    /**
     * The bars under the phone, code, password and confirmation inputs. Each shows black_phone_btm
     * while its field has text and black_login while it is empty.
     */
    private View registerPhone, registerGet, registerPwd, registerEqPwd;
    private String TAG = "RegisterActivity";
    /**
     * Created only in sendCodeSuccess, so it stays null until a code has been sent at least once;
     * onDestroy relies on that null check.
     */
    private MyCountDownTimer countDownTimer;

    @Override
    protected RegisterPresenter getPresenter() {
        // The presenter gets this activity as its RegisterView, so its results come back here
        // through ToastMessage and sendCodeSuccess.
        return new RegisterPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        edPhone = (ClearEditText) findViewById(R.id.edPhone);
        edCode = (EditText) findViewById(R.id.edCode);
        getCode = (Button) findViewById(R.id.getCode);
        edPwd = (ClearEditText) findViewById(R.id.edPwd);
        edEqPwd = (ClearEditText) findViewById(R.id.ed_eq_Pwd);
        pwd_checkbox = (CheckBox) findViewById(R.id.pwd_checkbox);
        pwdEqCheckbox = (CheckBox) findViewById(R.id.pwd_eq_checkbox);
        register = (TextView) findViewById(R.id.register);
        ivRegisterBack = (ImageView) findViewById(R.id.iv_register_back_);
        tvEqPwd = (TextView) findViewById(R.id.tv_eq_pwd);
        registerPhone = findViewById(R.id.register_phone);
        registerGet = findViewById(R.id.register_get);
        registerPwd = findViewById(R.id.register_pwd);
        registerEqPwd = findViewById(R.id.register_eq_pwd);

        // Both password fields start masked; each checkbox below switches its own field between
        // masked and plain text.
        edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edEqPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 设置点击显示密码
        pwd_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor at the trimmed length after the display mode changes. For
                    // text "abc  " (length 5, trimmed length 3) the cursor lands at 3, before the
                    // trailing spaces. That index never exceeds the text length.
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                } else {
                    edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                }
            }
        });
        pwdEqCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edEqPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edEqPwd.setSelection(edEqPwd.getText().toString().trim().length());
                } else {
                    edEqPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edEqPwd.setSelection(edEqPwd.getText().toString().trim().length());
                }
            }
        });
        // Only read when register is clicked; its checked state is passed to doRegister and is not
        // part of the isRegister check.
        agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goAgree();
            }
        });
        // 获取验证码
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the trimmed phone text, so an empty or all-space field reaches the
                // presenter as "".
                presenter.getCode(edPhone.getText().toString().trim());
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites whatever tvEqPwd showed with spaces before each new attempt, so text
                // from an earlier attempt does not stay visible.
                tvEqPwd.setText("   ");
                // Argument order is phone, code, password, agreement flag, then confirmation
                // password. The flag comes before the confirmation, so a reorder here must match
                // the presenter's signature. All text values are trimmed.
                presenter.doRegister(edPhone.getText().toString().trim(), edCode.getText().toString().trim(), edPwd.getText().toString().trim(), agree_checkbox.isChecked(), edEqPwd.getText().toString().trim());
            }
        });
        ivRegisterBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same pattern repeats for all four inputs: each watcher recolours its own bar and
        // calls isRegister from all three callbacks.
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged runs before the edit is applied: count characters at start are
                // about to be replaced by after characters, so this sum is the length the text
                // will have. Deleting the only character gives 1 - 1 + 0 = 0, which selects
                // black_login. Typing into an empty field gives 0 - 0 + 1 = 1, which selects
                // black_phone_btm.
                if (s.length() - count + after > 0)
                    registerPhone.setBackgroundResource(R.color.black_phone_btm);
                else
                    registerPhone.setBackgroundResource(R.color.black_login);
                // At this point isRegister still sees the text before the edit. The calls in
                // onTextChanged and afterTextChanged run after the change, so the button ends up
                // matching the new text.
                isRegister();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRegister();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isRegister();
            }
        });


        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() - count + after > 0)
                    registerGet.setBackgroundResource(R.color.black_phone_btm);
                else
                    registerGet.setBackgroundResource(R.color.black_login);
                isRegister();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRegister();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isRegister();
            }
        });
        edPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() - count + after > 0)
                    registerPwd.setBackgroundResource(R.color.black_phone_btm);
                else
                    registerPwd.setBackgroundResource(R.color.black_login);
                isRegister();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRegister();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isRegister();
            }
        });
        edEqPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() - count + after > 0)
                    registerEqPwd.setBackgroundResource(R.color.black_phone_btm);
                else
                    registerEqPwd.setBackgroundResource(R.color.black_login);
                isRegister();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isRegister();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isRegister();
            }
        });
        // Both branches set the bar from the current length alone. Focus changes therefore only
        // re-apply the empty or non-empty colour, and then re-check the register button.
        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edPhone.getText().length() > 0)
                        registerPhone.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerPhone.setBackgroundResource(R.color.black_login);
                } else {
                    if (edPhone.getText().length() > 0)
                        registerPhone.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerPhone.setBackgroundResource(R.color.black_login);
                }
                isRegister();
            }
        });
        edCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edCode.getText().length() > 0)
                        registerGet.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerGet.setBackgroundResource(R.color.black_login);
                } else {
                    if (edCode.getText().length() > 0)
                        registerGet.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerGet.setBackgroundResource(R.color.black_login);
                }
                isRegister();
            }
        });
        edPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edPwd.getText().length() > 0)
                        registerPwd.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerPwd.setBackgroundResource(R.color.black_login);
                } else {
                    if (edPwd.getText().length() > 0)
                        registerPwd.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerPwd.setBackgroundResource(R.color.black_login);
                }
                isRegister();
            }
        });
        edEqPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edEqPwd.getText().length() > 0)
                        registerEqPwd.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerEqPwd.setBackgroundResource(R.color.black_login);
                } else {
                    if (edEqPwd.getText().length() > 0)
                        registerEqPwd.setBackgroundResource(R.color.black_phone_btm);
                    else
                        registerEqPwd.setBackgroundResource(R.color.black_login);
                }
                isRegister();
            }
        });
    }

    /**
     * Enables register only when all four fields are non-empty. It checks raw, untrimmed length,
     * so a field of only spaces counts as filled even though doRegister then gets "" for it. With
     * phone, code and password filled but the confirmation empty, the button stays on
     * login_btn_default and disabled.
     */
    private void isRegister() {
        if (edPhone.getText().length() > 0 && edCode.getText().length() > 0 && edPwd.getText().length() > 0 && edEqPwd.getText().length() > 0) {
            register.setBackgroundResource(R.mipmap.login_btn_activation);
            register.setEnabled(true);
        } else {
            register.setBackgroundResource(R.mipmap.login_btn_default);
            register.setEnabled(false);
        }
    }

    @Override
    public void ToastMessage(String msg) {
        Log.e(TAG, msg);
        // Every message is logged, but one that equals this exact parse-error text is not shown as
        // a toast; every other message is.
        if (!"数据解析错误".equals(msg)) {
            toast(msg);
        }
    }

    @Override
    public void sendCodeSuccess() {
        getCode.setBackgroundResource(R.mipmap.login_btn_pressed);
        getCode.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Sixty seconds in total with a tick every second, which is 60 ticks. The timer is given
        // the code button and the activity so it can update the button.
        countDownTimer = new MyCountDownTimer(activity, getCode, 60000L, 1000L);
        countDownTimer.start();
    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar translucent; null is passed for the view argument.
        StatusBarUtil.setTranslucentForImageView(activity, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer started in sendCodeSuccess before the activity is destroyed. It is null
        // if no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
