/*
 * Handles the login screen: opening registration or password recovery, and checking and submitting
 * credentials. On a successful login, the profile fields and token from the response are written
 * to preferences, which LaunchPresenter later reads to skip login. The response's info_complete
 * value picks one of two routes into UserSelectActivity. It also sets the public static isUserInfo
 * to 3 when the value is "1" and to 2 otherwise.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import android.content.Intent;
import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.login.AgreementActivity;
import com.selbelor.heartbeat.ui.activity.login.ForgetPwdActivity;
import com.selbelor.heartbeat.ui.activity.login.UserSelectActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.LoginView;
import com.selbelor.heartbeat.util.LoggerUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

public class LoginPresenter extends BasePresenter<LoginView> {
    /**
     * Set only on a successful login: 3 for a complete profile, 2 otherwise. Because it is static,
     * it keeps its last value across presenter instances.
     */
    public static int isUserInfo;
    private String TAG = "LoginPresenter";
    /**
     * Holds an extra key, not a flag; goRegister sends the value "3" under it.
     */
    private String isFirst = "isFirst";
    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void goRegister() {
        // Registration opens AgreementActivity rather than a registration screen directly; these
        // two extras are all the context it receives.
        Intent intent = new Intent(activity, AgreementActivity.class);
        intent.putExtra("forRegist", true);
        intent.putExtra(isFirst, "3");
        startActivity(intent);
    }

    public void forgetPwd() {
        startActivitys(ForgetPwdActivity.class);
    }

    public void goLogin(String loginPhone, String password, boolean isSelect) {
        if (TextUtils.isEmpty(loginPhone)) {
            toast("请输入您的手机号码");
            return;
        }
        if (!ProjectUtils.isPhone(loginPhone)) {
            toast("请输入11位手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast("请输入密码");
            return;
        }
        // The relative-mode choice is stored before the request is sent, so "1" or "-1" is saved
        // even if the login then fails.
        if (isSelect) {
            PreferencesUtils.putString("sp_isRelatives", "1");
        } else {
            PreferencesUtils.putString("sp_isRelatives", "-1");
        }
        //请求数据
        RetrofitUtil.getInstance()
                .getApi().login(loginPhone, password)
                .compose(RxSchedulers.compose()).compose(RxProgress.compose(activity, true))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        toast(baseResultBean.getMsg());
                        LoggerUtil.e("login", baseResultBean.getMsg());
                        // Putting the literal first avoids a NullPointerException when
                        // info_complete is null; null or any value other than "1" takes the
                        // incomplete branch.
                        if ("1".equals(baseResultBean.getData().getInfo_complete())) {
                            // Both branches write the same seven preference values; only this
                            // branch also registers the alias and sets sp_is_first_login.
                            PreferencesUtils.putString("sp_userPhone", loginPhone);
                            PreferencesUtils.putString("sp_userHead", baseResultBean.getData().getHead_img());
                            PreferencesUtils.putString("sp_username", baseResultBean.getData().getName());
                            PreferencesUtils.putString("sp_userBirth", baseResultBean.getData().getBirthday());
                            PreferencesUtils.putString("sp_userSex", baseResultBean.getData().getSex());
                            PreferencesUtils.putString("sp_userId", baseResultBean.getData().getId());
                            PreferencesUtils.putString("token", baseResultBean.getData().getToken());

                            //信息已完善
                            //设置别名
                            ProjectUtils.setAlias(baseResultBean.getData().getAlias());
                            PreferencesUtils.putString("sp_is_first_login", "1");
                            // isUserInfo is assigned before the next screen is started, so it
                            // already holds 3 when that screen is created.
                            isUserInfo = 3;
                            Intent intent = new Intent();
                            intent.setClass(activity, UserSelectActivity.class);
                            startActivitys(UserSelectActivity.class);
                        } else {//信息未完善
                            PreferencesUtils.putString("sp_userPhone", loginPhone);
                            PreferencesUtils.putString("sp_userHead", baseResultBean.getData().getHead_img());
                            PreferencesUtils.putString("sp_username", baseResultBean.getData().getName());
                            PreferencesUtils.putString("sp_userBirth", baseResultBean.getData().getBirthday());
                            PreferencesUtils.putString("sp_userSex", baseResultBean.getData().getSex());
                            PreferencesUtils.putString("sp_userId", baseResultBean.getData().getId());
                            PreferencesUtils.putString("token", baseResultBean.getData().getToken());

                            // The incomplete route passes phone, alias, head image and token to
                            // UserSelectActivity as extras, on top of the preferences written
                            // above, and sets isUserInfo to 2 before starting it.
                            Intent intent = new Intent(activity, UserSelectActivity.class);
                            intent.putExtra("sp_userPhone", loginPhone);
                            intent.putExtra("alias", baseResultBean.getData().getAlias());
                            intent.putExtra("sp_userHead", baseResultBean.getData().getHead_img());
                            intent.putExtra("token", baseResultBean.getData().getToken());
                            isUserInfo = 2;
                            startActivity(intent);

                        }

                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }
}
