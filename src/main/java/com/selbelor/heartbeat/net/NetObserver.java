/*
 * Turns an RxJava stream into two callbacks for subclasses: onSuccess for usable data and onFail
 * with a user-facing message. onNext sorts result beans by their code into success, a
 * forced-logout flow, a socket rebind followed by failure, or plain failure. Values of any other
 * type go straight to success. onError maps the throwable's type to a fixed message and also ends
 * in onFail.
 */
package com.selbelor.heartbeat.net;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.bean.AppException;
import com.selbelor.heartbeat.bean.BaseBean;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.ui.activity.login.LoginActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.HttpException;

public abstract class NetObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T data) {
        if (data instanceof BaseResultBean) {
            BaseBean baseBean = (BaseBean) data;
            // 状态判断
            if (1 == baseBean.getCode()) {
                onSuccess(data);
            } else if (101 == baseBean.getCode() || 102 == baseBean.getCode()) {
                UserInfoRefresh mUserInfoRefresh = new UserInfoRefresh();
                mUserInfoRefresh.setExit(true);
                EventBus.getDefault().post(mUserInfoRefresh);
                if (App.mActivitys.size() > 0)
                    if (!App.mActivitys.get(App.mActivitys.size() - 1).getClass().equals(LoginActivity.class))
                        ProjectUtils.exitWithDialog(App.mActivitys.get(App.mActivitys.size() - 1));
            } else if (103 == baseBean.getCode()) { // 自动重新绑定 socket 客户端
                // The value saved under sp_socket_client is handed to the bind helper first, and
                // the caller then still gets onFail with the server message.
                String macS = PreferencesUtils.getString("sp_socket_client");
                ProjectUtils.netSocketBindClient(macS);
                onError(baseBean.getMsg(), new AppException(baseBean.getMsg()));
            } else {
                onError(baseBean.getMsg(), new AppException(baseBean.getMsg()));
            }
        } else
            onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Checks run from the most to the least specific type. InterruptedIOException also covers
        // socket timeouts. Anything unmatched gets the generic request-failed message.
        if (e instanceof HttpException) {
            onError("网络错误", e);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            onError("连接失败", e);
        } else if (e instanceof InterruptedIOException) {
            onError("请求超时", e);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            onError("数据解析错误", e);
        } else {
            onError("网络请求异常", e);
        }
    }

    /**
     * Only the text reaches subclasses; the throwable itself is dropped here.
     */
    private void onError(String error, Throwable e) {
        onFail(error);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onFail(String msg);

    public abstract void onSuccess(T data);
}
