/*
 * Shows a list of DataListBean rows in a RecyclerView that the presenter fills through setListData
 * (replace) and addListData (append), with a placeholder view shown whenever the list has no
 * items. When the activity is started with the boolean extra "isPick" set to true, tapping a row
 * returns that row to the caller as the "data" extra with RESULT_OK and closes the screen. Without
 * that extra, taps do nothing.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.adapter.recycler.ContactAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.listener.OnItemClickListener;
import com.selbelor.heartbeat.ui.presenter.user.PatientListPresenter;
import com.selbelor.heartbeat.ui.view.user.PatientListView;

import java.util.ArrayList;

public class PatientListActivity extends BaseActivity<PatientListPresenter> implements PatientListView{

    private View emptyView;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;

    @Override
    protected PatientListPresenter getPresenter() {
        return new PatientListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar,"患者列表");
        recyclerView = (RecyclerView) findViewById(R.id.patient_list_recyclerView);
        emptyView = findViewById(R.id.emptyView);
        // The adapter and layout manager are attached before presenter.getData() runs, so a later
        // setListData or addListData always finds an adapter to fill.
        adapter = new ContactAdapter(activity, R.layout.item_urgent_contact3);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        presenter.getData();

        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View view, int position, DataListBean item) {
                // The intent extra is read on every tap and is not cached. If it is missing, it
                // defaults to false and the tap is ignored.
                if (getIntent().getBooleanExtra("isPick", false)){
                    Intent intent = new Intent();
                    // This putExtra overload only compiles for Parcelable or Serializable values,
                    // so the caller gets a copy of the row that went through the Intent.
                    intent.putExtra("data", item);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setListData(ArrayList<DataListBean> data) {
        // Both list callbacks call checkEmpty after changing the adapter, so the placeholder
        // follows the new item count and not the old one.
        adapter.refresh(data);
        checkEmpty();
    }

    @Override
    public void addListData(ArrayList<DataListBean> data) {
        adapter.addData(data);
        checkEmpty();
    }

    /**
     * For example, a refresh with an empty list leaves getItemCount() at 0, which makes the
     * placeholder VISIBLE. A later addListData with two rows raises the count to 2 and hides it
     * again.
     */
    private void checkEmpty(){
        if (adapter.getItemCount() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLoadMoreEnable(boolean isLoadMoreEnable) {

    }

    @Override
    public void refreshorLoadMoreComplete(boolean isRefresh) {

    }
}
