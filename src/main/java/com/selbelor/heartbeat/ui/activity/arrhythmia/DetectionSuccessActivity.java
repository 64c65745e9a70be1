/*
 * Shows a result screen for one of three monitoring types, using the type, start time, end time
 * and ECG result passed in the launching intent's extras. The type picks the background and the
 * title text. Tapping the back area just closes the screen. Tapping the service text passes all
 * four values on to PatientActivity under the same keys, then closes this screen.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

/**
 * 检测成功-切换监测内容
 */
public class DetectionSuccessActivity extends BaseActivity {

    private LinearLayout llDetectionSuccess;
    private LinearLayout llDetectionSuccessBack;
    private TextView tvDetectionSuccessBack;
    private TextView tvDetectionSuccessTit;
    private TextView tvDetectionSuccessService;
    /**
     * These four strings are extra keys, not data. The same keys are used to read the incoming
     * intent and to fill the outgoing one, so PatientActivity gets the same keys.
     */
    private String strBleType = "BleDetection"; //监测类型（1、心律失常 3、心肌缺血 5、心脏负荷）
    private String startHeartTime = "startHeartTime";
    private String endHeartTIME = "endHeartTIME";
    private String ecgHeartData = "ecgHeartData";
    /**
     * Set in initData from the extras and kept in fields so the service click listener can forward
     * them later.
     */
    private int type;
    private String result;
    private String startTime;
    private String endTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_success;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llDetectionSuccess = (LinearLayout) findViewById(R.id.ll_detection_success);
        llDetectionSuccessBack = (LinearLayout) findViewById(R.id.ll_detection_success_back);
        tvDetectionSuccessBack = (TextView) findViewById(R.id.tv_detection_success_back);
        tvDetectionSuccessTit = (TextView) findViewById(R.id.tv_detection_success_tit);
        tvDetectionSuccessService = (TextView) findViewById(R.id.tv_detection_success_service);
        // Must run after the findViewById calls above, because it writes to those views.
        initData();
    }

    private void initData() {
        // If the intent has no extras, extras is null and the next call throws. The catch prints
        // the error and skips the rest of the setup, including both click listeners.
        try {
            setStatusBars();
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 when the key is absent. No case below matches 0, so the layout's
            // default background and texts stay.
            type = extras.getInt(strBleType);
            startTime = extras.getString(startHeartTime);
            endTime = extras.getString(endHeartTIME);
            result = extras.getString(ecgHeartData);
            //监测标题 1，心律失常 3，心肌缺血 5，心脏负荷
            switch (type) {
                // Any type other than 1, 3 or 5 leaves the views unchanged.
                case 1:
                    llDetectionSuccess.setBackgroundResource(R.mipmap.measure_bg02);
                    tvDetectionSuccessTit.setText("心律失常监测");
                    tvDetectionSuccessBack.setText("心律失常监测");
                    break;
                case 3:
                    llDetectionSuccess.setBackgroundResource(R.mipmap.measure_bg03);
                    tvDetectionSuccessTit.setText("心肌缺血监测");
                    tvDetectionSuccessBack.setText("心肌缺血监测");
                    break;
                case 5:
                    llDetectionSuccess.setBackgroundResource(R.mipmap.measure_bg01);
                    tvDetectionSuccessTit.setText("心脏负荷监测");
                    tvDetectionSuccessBack.setText("心脏负荷监测");
                    break;
            }

            llDetectionSuccessBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tvDetectionSuccessService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(DetectionSuccessActivity.this, PatientActivity.class);
                    // Put as an int, so the receiver must read it with getInt to get the same
                    // value.
                    intent.putExtra(strBleType, type);
                    intent.putExtra(startHeartTime, startTime);
                    intent.putExtra(endHeartTIME, endTime);
                    intent.putExtra(ecgHeartData, result);
                    startActivity(intent);
                    // Closing after the launch keeps this screen off the back stack, so back from
                    // PatientActivity skips it.
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setStatusBars() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This call replaces any earlier system UI visibility flags with only the light status
            // bar flag, which gives dark status icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected BasePresenter getPresenter() {

        // This screen supplies no presenter.
        return null;
    }
}
