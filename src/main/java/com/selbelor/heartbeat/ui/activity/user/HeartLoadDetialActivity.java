/*
 * Heart load detail page showing the fixed layout activity_heart_load_detial, with no presenter.
 * initViews binds the back row, and initData makes a tap on it finish the activity.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

/**
 * 心负荷详情
 */
public class HeartLoadDetialActivity extends BaseActivity {
    private LinearLayout llHeartLoadDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_load_detial;
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returns null, so nothing in this class may call through presenter.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llHeartLoadDetail = (LinearLayout) findViewById(R.id.ll_heart_load_detail_back);
        // initData needs llHeartLoadDetail to be bound first, since it sets a listener on it.
        initData();
    }

    private void initData() {
        llHeartLoadDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
