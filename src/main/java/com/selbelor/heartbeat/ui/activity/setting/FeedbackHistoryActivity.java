/*
 * Lists the user's own feedback with pull-to-refresh and load-more through SmartRefreshLayout, and
 * FeedbackHistoryPresenter does the fetching. getData takes true as its first flag for a refresh
 * and false for a further page. The first load passes true, true. The presenter sends results back
 * through setListData, which replaces the list, or addListData, which appends to it. It then calls
 * setLoadMoreEnable and refreshorLoadMoreComplete. A deletion goes through presenter.delete and
 * comes back through deleteItem.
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
import com.selbelor.heartbeat.ui.adapter.recycler.FeedbackAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.setting.FeedbackHistoryPresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackHistoryView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * 我的反馈列表
 */

public class FeedbackHistoryActivity extends BaseActivity<FeedbackHistoryPresenter> implements FeedbackHistoryView {

    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private View emptyView;
    private FeedbackAdapter adapter;

    @Override
    protected FeedbackHistoryPresenter getPresenter() {
        return new FeedbackHistoryPresenter(this) ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        initToolbar(toolbar,"我的反馈");
        smart = findViewById(R.id.fl_history_smart);
        recyclerView = findViewById(R.id.fl_history_recyclerView);
        emptyView = findViewById(R.id.emptyView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FeedbackAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Tapping a row opens its detail, and the delete action hands both the position and the
        // item to the presenter.
        adapter.setListener(new FeedbackAdapter.OnActionListener() {
            @Override
            public void onClickItem(int position, DataListBean item) {
                presenter.goDetail(item);
            }

            @Override
            public void onDelete(int position, DataListBean item) {
                presenter.delete(position,item);
            }
        });

        smart.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(false,false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(true,false);
            }
        });
        presenter.getData(true,true);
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
        // Passing false marks the footer as having no more data, which stops further load-more
        // calls.
        smart.setNoMoreData(!enable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean success) {
        // Both spinners are finished whichever one was running, and the success flag is not used.
        // The empty view is then recalculated.
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    @Override
    public void deleteItem(int position, DataListBean item) {
        // Removes the item by the position the adapter reported. Removing the last remaining item
        // makes the empty view appear.
        adapter.removeItem(position);
        checkEmpty();
    }


    /**
     * emptyView is visible only when the adapter holds no items. It is checked after each load
     * completes and after each deletion.
     */
    private void checkEmpty() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
