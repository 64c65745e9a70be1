/*
 * Fetches a web address of a given type from the server and hands it to the view. init only
 * forwards to getUrl. On success, the url inside the response data goes to the view's setUrl; on
 * failure, the message is shown as a toast.
 */
package com.selbelor.heartbeat.ui.presenter.login;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.login.AgreementView;

public class AgreementPresenter extends BasePresenter<AgreementView> {

    public AgreementPresenter(AgreementView view) {
        super(view);
    }

    public void init(String type) {
        getUrl(type);
    }

    public void getUrl(String type) {
        // Unlike the other presenters here, this passes its own base address to getApi before
        // calling getWebUrl.
        RetrofitUtil.getInstance().getApi("https://app.service.example/")
                .getWebUrl(type).compose(RxSchedulers.compose()).compose(RxProgress.compose(activity)).subscribe(new NetObserver<BaseResultBean>() {
            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                view.get().setUrl(baseResultBean.getData().getUrl());
            }

            @Override
            public void onFail(String msg) {
                toast(msg);
            }
        });
    }
}
