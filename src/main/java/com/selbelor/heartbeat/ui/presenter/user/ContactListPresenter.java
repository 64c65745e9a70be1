/*
 * Backs the contact list screen. getData loads contacts into the view, and edit and addContact
 * open AddContactActivity; edit passes the bean as the "data" extra that AddContactPresenter.init
 * reads. delete asks for confirmation in a custom dialog before deleteContact calls the server.
 * The list position travels from delete through initDialog and deleteContact to the view, which
 * removes that row only after the server reports success.
 */
package com.selbelor.heartbeat.ui.presenter.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.user.AddContactActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.user.ContactListView;


public class ContactListPresenter extends BasePresenter<ContactListView> {

    public ContactListPresenter(ContactListView viewImplement) {
        super(viewImplement);
    }

    /**
     * Shows the confirmation dialog first, then wires its buttons through initDialog; nothing is
     * sent to the server until the delete button is tapped.
     */
    public void delete(final DataListBean bean, final int position, String name) {
        final Dialog mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_friend_delete, null);//给定布局文件
        mDialog.setContentView(view);
        // With a transparent window background, only the inflated layout's own background is
        // visible.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
        initDialog(view, mDialog, bean, position, name);


    }

    @SuppressLint("SetTextI18n")
    private void initDialog(View view, final Dialog mDialog, final DataListBean bean, final int position, String name) {
        TextView tv_friend = view.findViewById(R.id.tv_friend);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        TextView tv_delete_hint = view.findViewById(R.id.tv_delete_hint);


        // The name is inserted into a fixed warning: deleting this contact stops them viewing the
        // user's monitoring reports and buying services on the user's behalf.
        tv_delete_hint.setText("您将要将" + name + "从您的亲友中删除，删除后他讲不能查看您的监测报告，帮您购买服务。是否确定删除亲友？");
        tv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        // The request is started before the dialog is dismissed, and the dialog closes whether or
        // not the request later succeeds.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContact(bean, position);
                mDialog.dismiss();
            }
        });

    }

    public void edit(DataListBean bean, int position) {
        Intent intent = new Intent(activity, AddContactActivity.class);
        intent.putExtra("data", bean);
        activity.startActivity(intent);
    }

    public void addContact() {
        startActivitys(AddContactActivity.class);
    }

    public void getData() {
        // When needLogin() reports true, no request is made and the list is left as it is.
        if (needLogin())
            return;
        RetrofitUtil.getInstance().getApi().getContactList()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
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

    public void deleteContact(DataListBean bean, final int position) {
        // On success the server's message is toasted and the row at position is removed from the
        // view; on failure the list is untouched.
        RetrofitUtil.getInstance().getApi().deleteContact(bean.getId()).compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                        toast(result.getMsg());
                        view.get().delete(position);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

}
