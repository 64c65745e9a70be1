/*
 * Loads two things for the patient info view, each on its own: the user's profile through
 * getUserInfo and the contact list through getContactList. Each result goes to its own view
 * method, and a failure is shown only as a toast.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.PatientInfoView;


public class PatientInfoPresenter extends BasePresenter<PatientInfoView> {
    public PatientInfoPresenter(PatientInfoView viewImplement) {
        super(viewImplement);
    }

    // 获取用户信息
    public void getUserInfo() {
        RetrofitUtil.getInstance().getApi().getUserInfo()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // The whole data payload is handed to setUserData unchanged.
                        view.get().setUserData(bean.getData());
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }


    // 获取亲友列表
    public void getContactList() {
        // Unlike getUserInfo, this chain skips the RxProgress transformer.
        RetrofitUtil.getInstance().getApi().getContactList()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        view.get().setListData(bean.getData().getLists());
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }
}
