/*
 * Lists the user's messages with pull-to-refresh and load-more. All loading is delegated to
 * MessagePresenter, which answers through the MessageView callbacks below. setListData replaces
 * the adapter's content and addListData appends a page; refreshorLoadMoreComplete stops both
 * spinners and toggles the empty view. Tapping an item goes through presenter.goDetail, and
 * readMsg marks that row read in place. A MessageRefresh event posted on EventBus triggers a full
 * reload on the main thread.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.MessageRefresh;
import com.selbelor.heartbeat.ui.adapter.recycler.MessageAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.listener.OnItemClickListener;
import com.selbelor.heartbeat.ui.presenter.user.MessagePresenter;
import com.selbelor.heartbeat.ui.view.user.MessageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity<MessagePresenter> implements MessageView {
    private Toolbar toolbar;
    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private View emptyView;
    private MessageAdapter adapter;
    @Override
    protected MessagePresenter getPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; EventBus delivers to the @Subscribe
        // method below only while registered.
        EventBus.getDefault().register(this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initToolbar(toolbar, "我的消息");
        smart = (SmartRefreshLayout) findViewById(R.id.sl_msg_smart);
        recyclerView = (RecyclerView) findViewById(R.id.sl_msg_recyclerView);
        emptyView = findViewById(R.id.emptyView);
        adapter = new MessageAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false); //解决嵌套滚动
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View view, int position, DataListBean data) {
                presenter.goDetail(position, data);
            }
        });
        smart.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The first argument is true for a reload from the start and false for the next
                // page; only the initial call below passes true as the second argument.
                presenter.getData(true, false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(false, false);
            }
        });
        presenter.getData(true,true);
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
    public void setLoadMoreEnable(boolean moreEnable) {
        // Inverted because SmartRefreshLayout takes a no-more-data flag: false from the presenter
        // shows the end-of-list state and stops further load-more.
        smart.setNoMoreData(!moreEnable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean not_empty) {
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    /**
     * Sets is_read to "1" on the adapter's item at index and redraws only that row; the data
     * argument is not used. Any exception, for example an index outside the list, is swallowed and
     * the row stays as it was.
     */
    @Override
    public void readMsg(int index, DataListBean data) {
        try {
            ((DataListBean) adapter.getDatas().get(index)).setIs_read("1");
            adapter.notifyItemChanged(index);
        } catch (Exception e) {
        }

    }

    private void checkEmpty() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread whatever thread posted the event, and reloads from the first page
     * without the initial-load flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(MessageRefresh bean) {
        presenter.getData(true,false);
    }

    @Override
    protected void onDestroy() {
        // Guarded so unregister is called only while this activity is registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
