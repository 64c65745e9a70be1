/*
 * Drives registration: opening the user agreement, requesting a registration code, and submitting
 * the new account. doRegister checks agreement, phone, code, password and confirmation in order,
 * stopping at the first failure with a toast. It then configures the TorvovikHttp client and sends
 * the request. On success it posts RegisterSuccess on the default EventBus, opens
 * RegisterSuccessActivity with the phone and password, and finishes the current screen.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.RegisterSuccess;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.login.RegisterSuccessActivity;
import com.selbelor.heartbeat.ui.activity.setting.BaseUrlActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.RegisterView;
import com.selbelor.heartbeat.util.ProjectUtils;

import org.greenrobot.eventbus.EventBus;

public class RegisterPresenter extends BasePresenter<RegisterView> {

    private String TAG = "RegisterPresenter";
    /**
     * These two fields hold intent extra keys, not user data. The doRegister parameters with the
     * same names hide them, which is why the extras use the RegisterPresenter.this qualifier.
     */
    private String loginPhone = "phone";
    private String password = "pwd";

    public RegisterPresenter(RegisterView view) {
        super(view);
    }

    public void goAgree() {
        Intent intent = new Intent(activity, BaseUrlActivity.class);
        // The agreement page is shown by BaseUrlActivity, selected through the type extra "yh".
        intent.putExtra("type", "yh");
        startActivity(intent);
    }

    public void getCode(String loginPhone) {
        if (TextUtils.isEmpty(loginPhone)) {
            toast("请输入手机号");
            return;
        }
        if (!ProjectUtils.isPhone(loginPhone)) {
            toast("请输入11位手机号");
            return;
        }
        //请求GET验证码接口
        RetrofitUtil.getInstance().getApi().getCode(loginPhone, "reg")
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
                        // Only this failure path also writes the message to the log under TAG.
                        Log.e(TAG, msg);
                    }
                });
    }

    public void doRegister(String loginPhone, String authCode, String password, boolean isAgree, String confirmPassword) {
        // Agreement is checked first, so no field is validated until it has been accepted.
        if (!isAgree) {
            toast("您还未同意用户注册协议");
            return;
        }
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
        // Together, the two conditions accept only a length of exactly 6: 5 or 7 characters both
        // fail.
        if (password.length() < 6 || password.length() > 6) {
            toast("密码为6位数字");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            toast("请确认登录密码");
            return;
        }
        if (!password.equals(confirmPassword)) {
            toast("两次密码输入有误，请重新输入");
            return;
        }
        //初始化borsam
        getTorvovikInit();
        RetrofitUtil.getInstance().getApi().register(loginPhone, authCode, password)
                .compose(RxSchedulers.compose()).compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean baseResultBean) {
                        toast(baseResultBean.getMsg());
                        // Subscribers on the default EventBus are notified before the success
                        // screen opens and before this activity finishes.
                        EventBus.getDefault().post(new RegisterSuccess());
                        Intent intent = new Intent();
                        intent.setClass(activity, RegisterSuccessActivity.class);
                        // Inside the observer, loginPhone and password are the captured method
                        // parameters; the qualified fields supply the keys "phone" and "pwd".
                        intent.putExtra(RegisterPresenter.this.loginPhone, loginPhone);
                        intent.putExtra(RegisterPresenter.this.password, password);
                        startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * Configures TorvovikHttp with an app id and base address, then reads the config and base URL
     * back only to log them; neither value is returned or stored.
     */
    private void getTorvovikInit() {
        //初始化borsam网络配置
        TorvovikHttp.init("YOUR_TORVOVIK_APP_ID", "http://cnapp.wecardio.com:808/", "");
        //获取配置信息
        TorvovikRequest torvovikRequest = TorvovikHttp.getConfig();
        Log.i(TAG, "torvovikRequest:" + torvovikRequest.toString());
        //获取baseurl
        String baseUrl = TorvovikHttp.getBaseUrl();
        Log.i(TAG, "baseUrl:" + baseUrl);
    }
}
