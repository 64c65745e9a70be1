/*
 * Shows a paged list of stage reports in a RecyclerView inside a SmartRefreshLayout, while the
 * presenter owns paging and data. initViews wires up the adapter, item clicks and refresh
 * gestures, then asks for the first page. The presenter answers through setListData or
 * addListData, then setLoadMoreEnable and refreshorLoadMoreComplete. The last of these
 * re-evaluates the empty view from the adapter's item count.
 */
package com.selbelor.heartbeat.ui.activity.report;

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
import com.selbelor.heartbeat.ui.presenter.report.StepReportListPresenter;
import com.selbelor.heartbeat.ui.view.report.StepReportListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

public class StepReportListActivity extends BaseActivity<StepReportListPresenter> implements StepReportListView {
    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private HelpAdapter adapter;
    private View emptyView;

    @Override
    protected StepReportListPresenter getPresenter() {
        return new StepReportListPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar, "阶段报告");
        smart = (SmartRefreshLayout) findViewById(R.id.smart);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HelpAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Clicks hand the row's bean to the presenter, which handles opening the detail.
        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View view, int location, DataListBean bean) {
                presenter.goDetail(bean);
            }
        });

        // Pull-down calls getData(true, false) to reload the first page, and pull-up calls
        // getData(false, false) for the next one; the presenter defines what the flags mean.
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
        // The initial load differs from a pull-down only in its second argument, true.
        presenter.getData(true, true);
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setListData(ArrayList<DataListBean> beans) {
        // refresh replaces the adapter's rows, for a first page, while addData below appends rows.
        adapter.refresh(beans);
    }

    @Override
    public void addListData(ArrayList<DataListBean> beans) {
        adapter.addData(beans);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        // Inverted because SmartRefreshLayout takes a no-more-data flag: enable false shows the
        // end-of-list state and stops further load-more.
        smart.setNoMoreData(!enable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean success) {
        // Both finish calls run since either gesture may be in progress. success is not used here,
        // and the empty check runs after every load, including a failed one.
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    /**
     * 检查有无内容
     */
    private void checkEmpty() {
        // Driven by the adapter's count, so the empty view appears whenever a refresh leaves no
        // rows.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_step_report_list;
    }
}
