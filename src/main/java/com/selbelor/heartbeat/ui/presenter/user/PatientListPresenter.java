/*
 * Fetches the patient list from the server in a single request and hands its lists to the view.
 * RxProgress is applied and a failure shows a toast; there is no paging or login check.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.PatientListView;


public class PatientListPresenter extends BasePresenter<PatientListView> {

    public PatientListPresenter(PatientListView viewImplement) {
        super(viewImplement);
    }


    public void getData() {
        RetrofitUtil.getInstance().getApi().getPatientList()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // Each call passes the complete returned list; nothing is appended on the
                        // presenter side.
                        view.get().setListData(bean.getData().getLists());
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

}
