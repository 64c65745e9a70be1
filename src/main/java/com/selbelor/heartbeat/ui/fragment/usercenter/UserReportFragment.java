/*
 * Shows the report list held in the static CycReport.userList, or a placeholder layout when that
 * list is empty. initViews finds the views and calls initData, which registers a broadcast
 * receiver on the activity, sets up the divider and layout manager, then builds the adapter. Each
 * matching broadcast reruns initAdapter, so code that changes userList must send that action for
 * the list on screen to be rebuilt. onDestroy unregisters the receiver.
 */
package com.selbelor.heartbeat.ui.fragment.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.adapter.recycler.UserReportAdapter;
import com.selbelor.heartbeat.ui.base.BaseFragment;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycReport;

public class UserReportFragment extends BaseFragment {

    private RecyclerView rvMsgReport;
    private LinearLayout llUserReport;

    private UserReportAdapter userReportAdapter;
    private LinearLayoutManager mLayoutManger;

    //注册广播所需对象
    private myBroadCastReceiver mBroadCastReceiver;
    private IntentFilter intentFilter;

    private String TAG = "UserReportFragment";

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rvMsgReport = (RecyclerView) getActivity().findViewById(R.id.rv_msg_report);
        llUserReport = (LinearLayout) getActivity().findViewById(R.id.ll_user_report);
        initData();
    }

    private void initData() {
        // Any exception during setup is only printed, which can leave the list without a divider
        // or adapter.
        try {

            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mvtech.heart");
            mBroadCastReceiver = new myBroadCastReceiver();
            // The receiver is registered on the activity, so onDestroy unregisters it from the
            // same activity.
            getActivity().registerReceiver(mBroadCastReceiver, intentFilter);

            DividerItemDecoration divide = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            divide.setDrawable(getResources().getDrawable(R.drawable.report_divider));
            rvMsgReport.addItemDecoration(divide);
            mLayoutManger = new LinearLayoutManager(getContext());
            rvMsgReport.setLayoutManager(mLayoutManger);

            initAdapter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAdapter(){
        try {
            // Each call builds a new adapter over the static list instead of updating the old one.
            if(CycReport.userList.size()>0){
                llUserReport.setVisibility(View.GONE);
                userReportAdapter = new UserReportAdapter(getActivity(), CycReport.userList);
                // Stable ids are set before the adapter is attached, because RecyclerView rejects
                // this change once the adapter has observers.
                userReportAdapter.setHasStableIds(true);
                rvMsgReport.setAdapter(userReportAdapter);
            }else{
                // When the list is empty only the placeholder is shown; an adapter set by an
                // earlier call stays attached.
                llUserReport.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class myBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so every intent delivered here passes the
            // check.
            if (intent.getAction().equals("com.mvtech.heart")) {
                initAdapter();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadCastReceiver);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_report;
    }

}
