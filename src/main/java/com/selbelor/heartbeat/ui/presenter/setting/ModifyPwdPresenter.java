/*
 * Sends a password change request with the old and new passwords, then toasts the server's message
 * and closes the screen on success, or toasts the error otherwise.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.ModifyPwdView;

public class ModifyPwdPresenter extends BasePresenter<ModifyPwdView>{
    public ModifyPwdPresenter(ModifyPwdView view) {
        super(view);
    }

    /**
     * 修改密码
     */
    public void modify(String oldPwd,String newPwd,String confirmPwd){
        RetrofitUtil.getInstance().getApi()
                .modifyPwd(oldPwd,newPwd)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        toast(bean.getMsg());
                        // Finishing only on success leaves the form open so the user can correct
                        // input after a failure.
                        activity.finish();
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });
    }

}
