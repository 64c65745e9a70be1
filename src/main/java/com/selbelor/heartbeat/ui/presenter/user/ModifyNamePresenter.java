/*
 * Submits a new display name to the server through the generic modifyUserInfo call. On success it
 * passes the result to the rest of the app through an event and a stored preference, then closes
 * the screen.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.ModifyNameView;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;


public class ModifyNamePresenter extends BasePresenter<ModifyNameView> {
    public ModifyNamePresenter(ModifyNameView viewImplement) {
        super(viewImplement);
    }

    public void modifyName(String name) {
        // An empty name stops here with a toast and no request.
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The request names the field to change in "type" and carries the new value in "val".
        map.put("val", name);
        map.put("type", "name");
        RetrofitUtil.getInstance().getApi().modifyUserInfo(map)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        UserInfoRefresh refresh = new UserInfoRefresh();
                        // The name stored and broadcast is the val echoed back by the server, not
                        // the text typed, so both the UserInfoRefresh event and the "sp_username"
                        // preference hold the server's value.
                        refresh.setName(bean.getData().getVal());
                        EventBus.getDefault().post(refresh);
                        PreferencesUtils.putString(activity, "sp_username", bean.getData().getVal());
                        activity.finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }
}
