/*
 * Drives the add-or-edit contact screen. init reads an optional DataListBean from the launching
 * intent, prefills the form and builds the relation picker. addContact then validates the form and
 * either creates a contact or edits the one named by the stored id. The fields relation and
 * relationId carry state from init and the picker into addContact. init must run before
 * pickRelation, because the picker is built there. Both successful requests post a
 * ContactRefreshEvent on the default EventBus before toasting the server's message.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.text.TextUtils;
import android.view.View;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.ContactRefreshEvent;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.login.AddListActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.AddContactView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.dialog.HeadPopuWindow;

import org.greenrobot.eventbus.EventBus;


public class AddContactPresenter extends BasePresenter<AddContactView> {

    /**
     * Built in initRelationDialog, so it stays null until init has run; calling pickRelation
     * earlier would fail on it.
     */
    private HeadPopuWindow relationDialog;

    public AddContactPresenter(AddContactView viewImplement) {
        super(viewImplement);
    }

    /**
     * Relation code: "1" for the immediate-family label and "2" for the friend label. It is set
     * from incoming data in init and by the picker buttons.
     */
    private String relation = "";
    /**
     * Server id of the contact being edited; while it is empty, addContact creates a new contact
     * instead of editing.
     */
    private String relationId = "";

    public void init() {
        DataListBean data = (DataListBean) activity.getIntent().getSerializableExtra("data");
        // Only a bean with a non-empty id switches the screen into edit mode; otherwise the form
        // stays blank and relationId stays empty. The relation text is trimmed before matching,
        // and any other label leaves relation unchanged.
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            if ("直系亲属".equals(data.getRelation().trim()))
                relation = "1";
            if ("朋友".equals(data.getRelation().trim()))
                relation = "2";
            relationId = data.getId();
            view.get().initContact(data.getRemark_name(), data.getMobile(), data.getRelation());
        }
        initRelationDialog();
    }

    private void initRelationDialog() {
        View outerView = activity.getLayoutInflater().inflate(R.layout.dialog_pick_relation, null);
        outerView.findViewById(R.id.relation1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().setRelation("直系亲属");
                relationDialog.dismiss();
                relation = "1";
            }
        });
        outerView.findViewById(R.id.relation2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.get().setRelation("朋友");
                relationDialog.dismiss();
                relation = "2";
            }
        });
        outerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relationDialog.dismiss();
            }
        });
        // Assigned after the click listeners are attached; the listeners read the field only when
        // clicked, and by then it holds this window.
        relationDialog = new HeadPopuWindow(activity, outerView);
    }

    public void pickRelation() {
        relationDialog.show();
    }

    public void addContact(String name, String phone, String remark, final int type) {
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        // The checks run in order and stop at the first failure with a toast, so a blank name is
        // reported before a blank or malformed phone.
        if (!ProjectUtils.isPhone(phone)) {
            toast("请输入11位手机号");
            return;
        }
        // The signed-in user's phone, read from preferences, is sent only when adding a new
        // contact; edits send relationId instead.
        String userPhone = PreferencesUtils.getString("sp_userPhone");
        if (TextUtils.isEmpty(relationId)) {
            RetrofitUtil.getInstance().getApi().addContact(phone, name, remark, userPhone).compose(RxSchedulers.<BaseResultBean>compose())
                    .compose(RxProgress.<BaseResultBean>compose(activity))
                    .subscribe(new NetObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean result) {
                            EventBus.getDefault().post(new ContactRefreshEvent());
                            toast(result.getMsg());
                            // type 2 closes this screen after adding; any other value opens
                            // AddListActivity.
                            if (type == 2)
                                activity.finish();
                            else
                                startActivitys(AddListActivity.class);
                        }

                        @Override
                        public void onFail(String msg) {
                            toast(msg);
                        }
                    });
        } else {
            RetrofitUtil.getInstance().getApi().editContact(phone, name, remark, relationId).compose(RxSchedulers.<BaseResultBean>compose())
                    .compose(RxProgress.<BaseResultBean>compose(activity))
                    .subscribe(new NetObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean bean) {
                            EventBus.getDefault().post(new ContactRefreshEvent());
                            toast(bean.getMsg());
                            activity.finish();
                        }

                        @Override
                        public void onFail(String msg) {
                            toast(msg);
                        }
                    });
        }
    }

}
