/*
 * Shows the help articles as a paged list with pull-to-refresh and load-more through
 * SmartRefreshLayout, and HelpCenterPresenter does the fetching. Its getData takes true as the
 * first flag for a refresh and false for the next page, and the first load passes true, true.
 * Results come back through setListData, which replaces the list, or addListData, which appends to
 * it. After that come setLoadMoreEnable and refreshorLoadMoreComplete, which ends the spinners and
 * toggles the empty view. Tapping an item passes it to presenter.goDetail.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.adapter.recycler.HelpAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.listener.OnItemClickListener;
import com.selbelor.heartbeat.ui.presenter.setting.HelpCenterPresenter;
import com.selbelor.heartbeat.ui.view.setting.HelpCenterView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * 帮助中心
 */

public class HelpCenterActivity extends BaseActivity<HelpCenterPresenter> implements HelpCenterView {

    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private View emptyView;
    private HelpAdapter adapter;

    @Override
    protected HelpCenterPresenter getPresenter() {
        return new HelpCenterPresenter(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        initToolbar(toolbar, "帮助中心");
        smart = findViewById(R.id.sl_help_smart);
        recyclerView = findViewById(R.id.help_recyclerView);
        emptyView = findViewById(R.id.emptyView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HelpAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View view, int position, DataListBean item) {
                presenter.goDetail(item);
            }
        });
        // Pull-down reloads from the start and pull-up asks for the next page. The second flag is
        // false for both of these gestures.
        smart.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(true, false);
            }
        });

        presenter.getData(true, true);
    }


    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setListData(ArrayList<DataListBean> result) {
        adapter.refresh(result);
    }

    @Override
    public void addListData(ArrayList<DataListBean> result) {
        adapter.addData(result);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        // An enable value of false shows the no-more-data footer and blocks further load-more
        // gestures.
        smart.setNoMoreData(!enable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean success) {
        // Ends both the refresh and the load-more spinners without looking at success, then
        // updates the empty view from the adapter's item count.
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    /**
     * The empty view shows only when the adapter has zero items, whether the list ended up empty
     * after a refresh or was never filled.
     */
    private void checkEmpty() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
