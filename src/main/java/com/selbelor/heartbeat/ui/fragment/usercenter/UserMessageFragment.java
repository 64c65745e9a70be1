/*
 * Shows the user's message list in a pull-to-refresh RecyclerView. MessagePresenter fetches pages
 * and calls back through the MessageView methods to replace the list, append to it, or end a
 * refresh or load-more. initViews wires the views, the item click and the refresh and load-more
 * listeners, then asks for the first page. A MessageRefresh event on EventBus triggers the same
 * reload as a pull-down. After each load the empty placeholder is shown or hidden by the adapter's
 * item count.
 */
package com.selbelor.heartbeat.ui.fragment.usercenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.MessageRefresh;
import com.selbelor.heartbeat.ui.adapter.recycler.MessageAdapter;
import com.selbelor.heartbeat.ui.base.BaseFragment;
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

public class UserMessageFragment extends BaseFragment<MessagePresenter> implements MessageView{

    private SmartRefreshLayout smart;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private View emptyView;

    @Override
    protected MessagePresenter getPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the default bus does not keep
        // delivering to this fragment after it is destroyed.
        EventBus.getDefault().register(this);
        // These views are looked up through the host activity's window, so their ids must already
        // be attached there when initViews runs.
        smart = getActivity().findViewById(R.id.sl_msg_smart);
        recyclerView = getActivity().findViewById(R.id.sl_msg_recyclerView);
        emptyView = getActivity().findViewById(R.id.emptyView);
        adapter = new MessageAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<DataListBean>() {
            @Override
            public void onItemClick(View v, int position, DataListBean bean) {
                presenter.goDetail(position, bean);
            }
        });
        smart.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The first flag is true for reloads and false for load-more.
                presenter.getData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.getData(true, false);
            }
        });
        // The initial load is the only call that passes true as the second flag; pull-down and
        // event-driven reloads pass false.
        presenter.getData(true, true);
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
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
    public void setLoadMoreEnable(boolean enable) {
        // The flag is inverted: enable false tells the layout there is no more data, which stops
        // further load-more gestures.
        smart.setNoMoreData(!enable);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean enable) {
        // Both finishers are called because this one callback ends either a refresh or a
        // load-more.
        smart.finishLoadMore();
        smart.finishRefresh();
        checkEmpty();
    }

    @Override
    public void readMsg(int position, DataListBean bean) {
        try {
            // Marks the row read with "1" in the adapter's own data and redraws only that row. A
            // position out of range throws, and the catch leaves the list as it was.
            adapter.getDatas().get(position).setIs_read("1");
            adapter.notifyItemChanged(position);
        } catch (Exception e) {

        }
    }

    private void checkEmpty() {
        // For example, a refresh that returns zero items shows the placeholder, and one item hides
        // it.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * MAIN mode delivers on the UI thread, so the reload starts there even when the event is
     * posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(MessageRefresh msg) {
        presenter.getData(true, false);
    }


    @Override
    public void onDestroy() {
        // The isRegistered check skips unregister when this fragment is not on the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

}
