/*
 * Shows one message and deletes it. init takes the id, title, time and content extras that
 * MessagePresenter.goDetail puts on the intent. deleteMsg asks for confirmation before
 * netDeleteMsg calls the server with the stored id. A successful delete posts a MessageRefresh
 * event and closes the screen.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.graphics.Color;
import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.eventbus.MessageRefresh;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.MessageDetailView;
import com.selbelor.heartbeat.widget.dialog.ActionDialog;

import org.greenrobot.eventbus.EventBus;


public class MessageDetailPresenter extends BasePresenter<MessageDetailView> {

    public MessageDetailPresenter(MessageDetailView viewImplement) {
        super(viewImplement);
    }

    /**
     * Set by init from the intent; netDeleteMsg depends on it and does nothing while it is null or
     * empty.
     */
    public String id;

    public void init() {
        id = activity.getIntent().getStringExtra("id");
        String title = activity.getIntent().getStringExtra("title");
        String time = activity.getIntent().getStringExtra("time");
        String content = activity.getIntent().getStringExtra("content");
        // Without an id the view is not filled, even if a title or content was passed.
        if (!TextUtils.isEmpty(id)) {
            view.get().setDetail(title, time, content);
        }
    }

    public void deleteMsg() {
        ActionDialog dialog = new ActionDialog(activity, "确定删除消息？", "取消", "删除");
        // The right-hand delete action is coloured red and is the only one that triggers the
        // request; the left action does nothing here.
        dialog.getRightText().setTextColor(Color.parseColor("#ff0000"));
        dialog.setOnActionClickListener(new ActionDialog.OnActionClickListener() {
            @Override
            public void onRightClick() {
                netDeleteMsg();
            }

            @Override
            public void onLeftClick() {

            }
        });
        dialog.show();
    }

    public void netDeleteMsg() {
        // This guard stops a deletion from being sent without a target, for example when init
        // found no id.
        if (TextUtils.isEmpty(id))
            return;
        RetrofitUtil.getInstance().getApi().deleteMsg(id).compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        toast(bean.getMsg());
                        EventBus.getDefault().post(new MessageRefresh());
                        activity.finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });


    }
}
