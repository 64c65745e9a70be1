/*
 * Lists the user's reports in a RecyclerView inside a SmartRefreshLayout, with pull-to-refresh,
 * load-more and an empty-state view. The presenter does the loading and pushes results back
 * through setListData or addListData, then calls setLoadMoreEnable and refreshorLoadMoreComplete
 * to settle the refresh layout. Taps on a row, the apply button and the toolbar's right text are
 * passed straight to the presenter. A ReportListRefresh event on the event bus starts a fresh
 * load.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.ReportListRefresh;
import com.selbelor.heartbeat.ui.adapter.recycler.ReportAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.listener.OnItemClickListener;
import com.selbelor.heartbeat.ui.presenter.report.ReportListPresenter;
import com.selbelor.heartbeat.ui.view.report.ReportListView;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.util.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportListActivity extends BaseActivity<ReportListPresenter> implements ReportListView {

    private View apply;
    private View emptyView;
    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private ReportAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_list;
    }

    @Override
    protected ReportListPresenter getPresenter() {
        return new ReportListPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered before the first load so that refresh events are received for the whole life
        // of the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);

        ImageView img = findViewById(R.id.img);
        ProjectUtils.readBitMap(activity,img,R.mipmap.report_bg);

        apply = findViewById(R.id.apply);
        emptyView = findViewById(R.id.emptyView);
        smart = findViewById(R.id.smart);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ReportAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off on the list so that its scroll gestures are not
        // dispatched as nested scrolls to its parents.
        recyclerView.setNestedScrollingEnabled(false);

        // The initial load passes true as its first argument, as pull-to-refresh does. The second
        // argument is true only here, so the presenter can tell the first load from later
        // refreshes.
        presenter.getData(true, true);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.applyReport();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View view, int pos, DataListBean data) {
                presenter.goDetail(data);
            }
        });

        // Pull-to-refresh reloads from the start with first argument true; load-more passes false,
        // and the presenter then appends its results through addListData.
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

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.goStepDetail();
            }
        });


    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucentForImageView(activity,null);
    }

    @Override
    public void ToastMessage(String message) {
        toast(message);
    }

    @Override
    public void setListData(ArrayList<DataListBean> data) {
        adapter.refresh(data);
    }

    @Override
    public void addListData(ArrayList<DataListBean> data) {
        adapter.addData(data);
    }

    @Override
    public void setLoadMoreEnable(boolean enabled) {
        // The flag is inverted for SmartRefreshLayout: disabling load-more marks it as having no
        // more data.
        smart.setNoMoreData(!enabled);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean isRefresh) {

        // Both spinners are stopped whatever isRefresh says, because only one is active and
        // finishing the idle one is harmless. The empty view is re-evaluated afterwards.
        smart.finishRefresh();
        smart.finishLoadMore();
        checkEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ReportListRefresh event) {
        //刷新报告
        if (event != null) {
            presenter.getData(true, false);
        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void checkEmpty() {
        // Depends only on the adapter's item count, so it is correct only after setListData or
        // addListData has updated the adapter.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
