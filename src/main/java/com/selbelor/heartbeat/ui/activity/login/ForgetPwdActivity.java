/*
 * Drives the forgotten-password screen: four inputs (phone, code, new password, repeated password)
 * are read, trimmed and handed to ForgetPwdPresenter, which answers through the ForgetPwdView
 * callbacks ToastMessage and sendCodeSuccess. initViews wires every listener. Each text watcher
 * and focus listener recolours the underline view paired with its field and then calls isNext,
 * which enables the next-step button only while all four fields hold text. A successful code send
 * starts a countdown on the get-code button, and onDestroy cancels it. The two checkboxes switch
 * their password fields between masked and plain text.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.ForgetPwdPresenter;
import com.selbelor.heartbeat.ui.view.login.ForgetPwdView;
import com.selbelor.heartbeat.util.MyCountDownTimer;
import com.selbelor.heartbeat.util.StatusBarUtil;
import com.selbelor.heartbeat.widget.ClearEditText;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity<ForgetPwdPresenter> implements ForgetPwdView {
    private Toolbar toolbar;
    private ClearEditText edPhone;// 号码
    private EditText edCode;// 验证码
    private Button getCode;
    private ClearEditText edPwd;
    private CheckBox pwdCheckbox;// 密码框开关
    private CheckBox pwdEqCheckboxF;// 再次输入密码框开关
    private TextView nextStep;
    private LinearLayout llForgetBack;

    private ClearEditText edForgetPwd;// 再次输入密码
    /**
     * Underline views, one per input; each is coloured black_phone_btm while its field has text
     * and black_login while it is empty.
     */
    private View forgetPhone;
    private View forgetCode;
    private View forgetPwd;
    private View forgetEqPwd;
    /**
     * Null until the first successful code send, which is why onDestroy checks it before
     * cancelling.
     */
    private MyCountDownTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected ForgetPwdPresenter getPresenter() {
        // The presenter gets this activity as its ForgetPwdView, so its results come back to
        // ToastMessage and sendCodeSuccess below.
        return new ForgetPwdPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        edPhone = findViewById(R.id.edPhone_f);
        edCode = findViewById(R.id.edCode_f);
        getCode = findViewById(R.id.getCode_f);
        edPwd = findViewById(R.id.edPwd_f);
        pwdCheckbox = findViewById(R.id.pwd_checkbox_f);
        nextStep = findViewById(R.id.nextStep);
        llForgetBack = findViewById(R.id.ll_forget_back);
        edForgetPwd = findViewById(R.id.ed_forget_Pwd_f);

        forgetPhone = findViewById(R.id.forget_phone);
        forgetCode = findViewById(R.id.forget_code);
        forgetPwd = findViewById(R.id.forget_pwd);
        forgetEqPwd = findViewById(R.id.forget_eq_pwd);

        pwdEqCheckboxF = findViewById(R.id.pwd_eq_checkbox_f);//再次获取密码可见的Checkbox


        // Both password fields start masked here because the checkbox listeners below run only on
        // a change of checked state, not for the initial one.
        edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edForgetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        /**
         *Checkbox的点击事件
         */
        pwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swapping the transformation method resets the cursor, so it is moved to the end
                // again. The trimmed length never exceeds the real length, so the index stays in
                // range; with trailing spaces the cursor lands before them.
                if (isChecked) {
                    edPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                } else {
                    edPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edPwd.setSelection(edPwd.getText().toString().trim().length());
                }
            }
        });

        /**
         * 第二次输入密码的Checkbox点击事件
         */
        pwdEqCheckboxF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same toggle as for the first password field, applied to the repeated-password
                // field.
                if (isChecked) {
                    edForgetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edForgetPwd.setSelection(edForgetPwd.getText().toString().trim().length());
                } else {
                    edForgetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edForgetPwd.setSelection(edForgetPwd.getText().toString().trim().length());
                }
            }
        });

        /**
         * 获取验证码
         */
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No check is made here; the trimmed phone number goes straight to the presenter.
                presenter.getCode(edPhone.getText().toString().trim());
            }
        });

        /**
         * 下一步
         */
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are passed trimmed. This screen does not compare the two
                // passwords; the click only arrives once isNext has enabled the button.
                presenter.modifyPwd(edPhone.getText().toString().trim(), edCode.getText().toString().trim(), edPwd.getText().toString().trim(), edForgetPwd.getText().toString().trim());
            }
        });
        /**
         * 返回
         */
        llForgetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         *  监听方法，下划线变色
         */
        // 电话号码
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s still holds the old text, so the new length is worked out as old length minus
                // the count characters being replaced plus the after characters replacing them.
                // Deleting the only character of "1" gives 1 - 1 + 0 = 0, so the underline turns
                // black_login; typing into an empty field gives 0 - 0 + 1 = 1.
                if (s.length() - count + after > 0) {
                    forgetPhone.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    forgetPhone.setBackgroundResource(R.color.black_login);
                }
                // The field has not changed yet, so this call sees the old text; the call in
                // afterTextChanged is the one that leaves the button matching the new text.
                isNext();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNext();
            }
        });
        // 验证码
        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same new-length rule as the phone watcher, driving the code underline.
                if (s.length() - count + after > 0) {
                    forgetCode.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    forgetCode.setBackgroundResource(R.color.black_login);
                }
                isNext();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNext();
            }
        });
        // 密码
        edPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same rule again, for the password underline.
                if (s.length() - count + after > 0) {
                    forgetPwd.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    forgetPwd.setBackgroundResource(R.color.black_login);
                }
                isNext();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNext();
            }
        });
        // 再次输入密码
        edForgetPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same rule again, for the repeated-password underline.
                if (s.length() - count + after > 0) {
                    forgetEqPwd.setBackgroundResource(R.color.black_phone_btm);
                } else {
                    forgetEqPwd.setBackgroundResource(R.color.black_login);
                }
                isNext();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNext();
            }
        });

        // 电话号码
        edPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches apply the same rule, so the underline depends only on whether the
                // field has text, not on whether it gained or lost focus.
                if (!hasFocus) {
                    if (edPhone.getText().length() > 0) {
                        forgetPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetPhone.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edPhone.getText().length() > 0) {
                        forgetPhone.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetPhone.setBackgroundResource(R.color.black_login);
                    }
                }
                isNext();
            }
        });
        // 验证码
        edCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edCode.getText().length() > 0) {
                        forgetCode.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetCode.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edCode.getText().length() > 0) {
                        forgetCode.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetCode.setBackgroundResource(R.color.black_login);
                    }
                }
                isNext();
            }
        });
        // 密码
        edPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edPwd.getText().length() > 0) {
                        forgetPwd.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetPwd.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edPwd.getText().length() > 0) {
                        forgetPwd.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetPwd.setBackgroundResource(R.color.black_login);
                    }
                }
                isNext();
            }
        });
        // 再次输入
        edForgetPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (edForgetPwd.getText().length() > 0) {
                        forgetEqPwd.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetEqPwd.setBackgroundResource(R.color.black_login);
                    }
                } else {
                    if (edForgetPwd.getText().length() > 0) {
                        forgetEqPwd.setBackgroundResource(R.color.black_phone_btm);
                    } else {
                        forgetEqPwd.setBackgroundResource(R.color.black_login);
                    }
                }
                isNext();
            }
        });
    }

    //判断按钮颜色
    private void isNext() {
        // Lengths are untrimmed here, so a field holding only spaces counts as filled, while the
        // click handler sends its trimmed, empty value on to the presenter.
        if (edPhone.getText().length() > 0 && edCode.getText().length() > 0 && edPwd.getText().length() > 0 && edForgetPwd.getText().length() > 0) {
            nextStep.setBackgroundResource(R.mipmap.login_btn_activation);
            // Disabling the view keeps nextStep's click listener from running until all four
            // fields hold text.
            nextStep.setEnabled(true);
        } else {
            nextStep.setBackgroundResource(R.mipmap.login_btn_default);
            nextStep.setEnabled(false);
        }
    }

    /**
     * 错误提示
     */
    @Override
    public void ToastMessage(String error) {
        // One fixed message, the data-parse-error text, is suppressed; every other error string is
        // toasted as given.
        if (!"数据解析错误".equals(error)) {
            toast(error);
        }
    }

    /**
     * 获取验证码成功
     */
    @Override
    public void sendCodeSuccess() {
        // The button takes the pressed image and the primary text colour while the countdown runs.
        getCode.setBackgroundResource(R.mipmap.login_btn_pressed);
        // 60000 ms in total with a 1000 ms tick gives 60 ticks; what the button shows during them
        // is up to MyCountDownTimer. Each successful send starts a new timer; the latest is kept
        // on this screen and cancelled when it is destroyed.
        timer = new MyCountDownTimer(activity, getCode, 60000L, 1000L);
        timer.start();
        getCode.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops the countdown from acting on getCode after the screen is
        // gone; timer stays null if no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 重写状态栏方法
     */
    @Override
    protected void setStatusBar() {
        // Overrides BaseActivity's status-bar hook; StatusBarUtil is called with this activity and
        // a null view.
        StatusBarUtil.setTranslucentForImageView(activity, null);
    }
}
