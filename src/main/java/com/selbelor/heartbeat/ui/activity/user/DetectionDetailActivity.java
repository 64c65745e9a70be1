/*
 * Report detail page showing the static layout activity_detection_detail. No presenter is created,
 * and the only behaviour is the back row, which finishes the activity.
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
 * 检测报告详情
 */
public class DetectionDetailActivity extends BaseActivity {
    private LinearLayout llDetectionDetial;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_detail;
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returns null, so nothing in this class may call through presenter.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llDetectionDetial = (LinearLayout) findViewById(R.id.ll_detection_detial_back);
        llDetectionDetial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
