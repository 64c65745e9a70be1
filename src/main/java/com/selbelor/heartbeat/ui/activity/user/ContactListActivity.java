/*
 * Contact list screen. A vertical RecyclerView shows a ContactAdapter that ContactListPresenter
 * fills through setListData (replace), addListData (append) and delete (remove one row). Edit and
 * delete taps from the adapter go to the presenter, while call dials the item's mobile number
 * directly. The screen stays registered on the default EventBus from initViews until onDestroy,
 * and each ContactRefreshEvent reloads the list through presenter.getData().
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.ContactRefreshEvent;
import com.selbelor.heartbeat.ui.adapter.recycler.ContactAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.ContactListPresenter;
import com.selbelor.heartbeat.ui.view.user.ContactListView;
import com.selbelor.heartbeat.util.ProjectUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能: 联系人
 */
public class ContactListActivity extends BaseActivity<ContactListPresenter> implements ContactListView {
    private LinearLayout llAddContactBack;
    private ImageView ivAddContact;
    RecyclerView recycler_view;
    private ContactAdapter adapter;

    @Override
    protected ContactListPresenter getPresenter() {
        return new ContactListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_list;
    }

    @Override
    public void refreshorLoadMoreComplete(boolean state) {
    }

    @Override
    public void setLoadMoreEnable(boolean state) {

    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // This registration pairs with the unregister in onDestroy. An event arriving between the
        // two reloads the list.
        EventBus.getDefault().register(this);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        ivAddContact = (ImageView) findViewById(R.id.iv_add_list_contact);
        llAddContactBack = (LinearLayout) findViewById(R.id.ll_add_contact_back);
        initData();
    }

    private void initData() {
        llAddContactBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addContact();
            }
        });
        adapter = new ContactAdapter(this);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is attached before presenter.getData() is called, so setListData finds an
        // adapter to refresh.
        recycler_view.setAdapter(adapter);
        presenter.getData();

        // Edit and delete pass both the row position and the item. delete(int) below removes a row
        // by such a position.
        adapter.setListener(new ContactAdapter.ContactClickListener() {
            @Override
            public void onEdit(int position, DataListBean item) {
                presenter.edit(item, position);
            }

            @Override
            public void onDelete(final int position, final DataListBean item, String Uid) {
                presenter.delete(item, position, Uid);
            }

            @Override
            public void onCall(final int position, DataListBean item) {
                // Dials the item's mobile number here, without going through the presenter.
                ProjectUtils.doCall(activity, item.getMobile());
            }
        });
    }

    @Override
    public void ToastMessage(String text) {
        toast(text);
    }

    @Override
    public void setListData(ArrayList<DataListBean> beanList) {
        adapter.refresh(beanList);
    }

    @Override
    public void addListData(ArrayList<DataListBean> beanList) {
        adapter.addData(beanList);
    }

    @Override
    public void delete(int position) {
        // Removes by index, so the position given must refer to the adapter's current rows.
        adapter.removeItem(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ContactRefreshEvent event) {
        // Runs on the main thread, as set by ThreadMode.MAIN. Null events are ignored, and any
        // other event requests a full reload.
        if (event != null) {
            // 刷新
            presenter.getData();
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check keeps unregister from running for an instance that is not
        // registered, for example if initViews never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
