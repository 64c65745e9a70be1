/*
 * Shows a record's name and date, taken from the "name" and "time" Intent extras, above a paged
 * list loaded by IllnessDetailPresenter. Pull-to-refresh and load-more both call
 * presenter.getData. The presenter reports back by replacing the list through setListData or
 * appending through addListData, turns paging on or off with setLoadMoreEnable and ends the
 * gesture with refreshorLoadMoreComplete. After each completion the empty view is shown only when
 * the adapter holds no items.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.adapter.recycler.IllnessTimeAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.report.IllnessDetailPresenter;
import com.selbelor.heartbeat.ui.view.report.IllnessDetailView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

public class IllnessDetailActivity extends BaseActivity<IllnessDetailPresenter> implements IllnessDetailView{

    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private IllnessTimeAdapter adapter;
    private View emptyView;


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar,"详情");

        TextView nameView = (TextView) findViewById(R.id.name);
        TextView timeView = (TextView) findViewById(R.id.time);

        nameView.setText(String.format("名称："+"%s", getIntent().getStringExtra("name")));
        timeView.setText(String.format("日期："+"%s",getIntent().getStringExtra("time")));

        smart = (SmartRefreshLayout) findViewById(R.id.smart);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (View) findViewById(R.id.emptyView);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new IllnessTimeAdapter(activity);
        recyclerView.setAdapter(adapter);

        // The first getData argument is true for a refresh and false for a load-more; both calls
        // pass false as the second.
        smart.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                presenter.getData(false,false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                presenter.getData(true,false);
            }
        });

        // Called after the adapter and listener are in place, so data the presenter delivers has
        // somewhere to go.
        presenter.init();
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setListData(ArrayList<DataListBean> list) {
        adapter.refresh(list);
    }

    @Override
    public void addListData(ArrayList<DataListBean> list) {
        adapter.addData(list);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        // Inverted because SmartRefreshLayout's flag means there is no more data: enable false
        // marks the end of the list and stops further load-more.
        smart.setNoMoreData(!enable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean isSuccess) {
        // Both finish calls are made because this one callback ends either gesture; the empty
        // check runs after them so the empty view reflects whatever the list now holds.
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    /**
     * Toggles emptyView on the adapter's item count: zero items show it, one or more hide it.
     */
    private void checkEmpty() {
        if(adapter.getItemCount()>0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_illness_detail;
    }

    @Override
    protected IllnessDetailPresenter getPresenter() {
        return new IllnessDetailPresenter(IllnessDetailActivity.this);
    }
}
