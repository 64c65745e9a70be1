/*
 * Drives password recovery in two steps: request a verification code for a phone number, then
 * submit the phone, code and new password. Each method checks its inputs in a fixed order, stops
 * at the first failure with a toast, and only then sends its request. A successful code request
 * calls the view's sendCodeSuccess; a successful reset finishes the activity. Server failures are
 * shown as toasts and leave the screen open.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.ForgetPwdView;
import com.selbelor.heartbeat.util.ProjectUtils;

public class ForgetPwdPresenter extends BasePresenter<ForgetPwdView> {

    public ForgetPwdPresenter(ForgetPwdView view) {
        super(view);
    }

    public void getCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        // This check runs only for a non-empty phone; ProjectUtils.isPhone decides what counts as
        // valid.
        if (!ProjectUtils.isPhone(phone)) {
            toast("请输入11位手机号");
            return;
        }
        //请求GET验证码接口
        RetrofitUtil.getInstance().getApi().getCode(phone, "forget")
                .compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        toast(baseResultBean.getMsg());
                        view.get().sendCodeSuccess();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    public void modifyPwd(String loginPhone, String authCode, String password, String confirmPassword) {
        if (TextUtils.isEmpty(loginPhone)) {
            toast("请输入手机号");
            return;
        }
        if (!ProjectUtils.isPhone(loginPhone)) {
            toast("请输入11位手机号");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            toast("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast("请设置登录密码");
            return;
        }
        // The bounds are inclusive: 6 and 20 characters pass, while 5 or 21 are rejected.
        if (password.length() < 6 || password.length() > 20) {
            toast("密码为6-20个字符,建议字母和数字组合");
            return;
        }
        // password is non-null by this point, so a null or empty confirmPassword also fails equals
        // and shows the mismatch prompt.
        if (!password.equals(confirmPassword)) {
            toast("两次密码输入有误，请重新输入");
            return;
        }
        RetrofitUtil.getInstance().getApi().forgetPwd(loginPhone, authCode, password)
                .compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        toast(baseResultBean.getMsg());
                        // The screen is finished only after the server accepts the reset; on
                        // failure it stays open so the user can correct the input.
                        activity.finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }
}
