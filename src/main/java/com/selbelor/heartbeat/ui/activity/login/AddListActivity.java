/*
 * Shows a vertical list of contacts that the presenter loads, and lets the user add another
 * contact or move on to the main screen. In onResume the activity asks ContactListPresenter for
 * data and attaches a fresh AddContactAdapter. Results come back through the ContactListView
 * callbacks: setListData replaces the adapter's rows and addListData appends to them. A
 * ContactRefreshEvent from EventBus triggers the same reload. The next button opens MainActivity
 * and then clears the activity stack.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.ContactRefreshEvent;
import com.selbelor.heartbeat.ui.adapter.recycler.AddContactAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.ContactListPresenter;
import com.selbelor.heartbeat.ui.view.user.ContactListView;
import com.selbelor.heartbeat.util.ActivityStack;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddListActivity extends BaseActivity<ContactListPresenter> implements ContactListView {

    private ImageView ivAddListBack;
    private ImageView ivAddList;
    private RecyclerView addListRecycleView;
    private TextView btnAddListNext;
    private AddContactAdapter adapter;

    private String TAG="AddListActivity";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_list;
    }

    @Override
    protected ContactListPresenter getPresenter() {
        return new ContactListPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ivAddListBack=findViewById(R.id.iv_add_list_back);
        ivAddList=findViewById(R.id.iv_add_list);
        addListRecycleView=findViewById(R.id.add_list_recycler_view);
        btnAddListNext=findViewById(R.id.btn_add_list_next);
        // Listeners are wired only after every findViewById above, because initData dereferences
        // these views.
        initData();
    }

    private void initData() {
        ivAddListBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addContact();
            }
        });

        btnAddListNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddListActivity.this, MainActivity.class);
                startActivity(intent);
                // Runs after startActivity, so MainActivity's launch has already been requested
                // before ActivityStack pops its recorded screens.
                ActivityStack.getScreenManager().popAllActivitys();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the list is fetched again each time and a new
        // adapter replaces the old one. The rows arrive later through setListData or addListData.
        presenter.getData();
        adapter = new AddContactAdapter(this);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        addListRecycleView.setLayoutManager(layoutManager);
        addListRecycleView.setAdapter(adapter);

    }

    /**
     * Delivered on the main thread, so the presenter call and the adapter updates it leads to run
     * on the UI thread. It reloads through the same presenter path as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ContactRefreshEvent event) {
        if (event != null) {
            //刷新好友列表
            presenter.getData();
        }
    }

    @Override
    public void delete(int id) {

    }

    @Override
    public void setLoadMoreEnable(boolean enable) {

    }

    @Override
    public void refreshorLoadMoreComplete(boolean clearData) {

    }

    @Override
    public void setListData(ArrayList<DataListBean> listData) {
        // Passes the full list to the adapter's refresh. This differs from addListData below,
        // which passes a batch to addData.
        adapter.refresh(listData);
    }

    @Override
    public void addListData(ArrayList<DataListBean> listData) {
        adapter.addData(listData);
    }

    @Override
    public void ToastMessage(String message) {

    }
}
