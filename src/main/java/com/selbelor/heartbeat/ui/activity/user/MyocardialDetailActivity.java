/*
 * Static detail page whose only behaviour is the back bar, which finishes the activity.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class MyocardialDetailActivity extends BaseActivity {

    private LinearLayout llMyocardialDetail;

    @Override
    protected BasePresenter getPresenter() {
        // Returns null because this screen makes no presenter calls.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myocardial_detail;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llMyocardialDetail = (LinearLayout) findViewById(R.id.ll_myocardial_detail_back); //返回

        initData();
    }

    private void initData() {
        llMyocardialDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
