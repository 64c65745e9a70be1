/*
 * Chooses the page a web-view screen shows. A non-empty "url" extra on the launching intent goes
 * straight to the view. Otherwise the "type" extra is sent to the server, the returned URL is
 * shown, and a title is chosen from the type. The request runs through the shared schedulers with
 * a progress indicator tied to the activity, and failures appear as a toast.
 */
package com.selbelor.heartbeat.ui.presenter;

import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.BaseUrlView;

public class BaseUrlPresenter extends BasePresenter<BaseUrlView> {

    public BaseUrlPresenter(BaseUrlView baseUrlView) {
        super(baseUrlView);
    }


    public void init() {
        String url = activity.getIntent().getStringExtra("url");
        // Concatenating with "" turns a missing extra into the string "null", so the switch never
        // gets null, and that value matches no case, which leaves the title unset.
        String type = "" + activity.getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(url)) {
            // This branch runs when the url extra is null or empty.
            getUrl(type);
            switch (type) {
                case "yh":
                    view.get().setTopTitle("用户协议");
                    break;
                case "gy":
                    view.get().setTopTitle("关于我们");
                    break;
                case "mz":
                    view.get().setTopTitle("免责协议");
                    break;
            }
        } else {
            view.get().setUrl(url);
        }
    }

    public void getUrl(String type) {
        RetrofitUtil.getInstance().getApi("https://app.cardio-service.example/").getWebUrl(type)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean data) {
                        // The URL is taken from the response's data object and passed to the view
                        // unchanged.
                        view.get().setUrl(data.getData().getUrl());
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

}
