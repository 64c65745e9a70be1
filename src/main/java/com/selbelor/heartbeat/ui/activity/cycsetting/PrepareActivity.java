/*
 * Offers six tappable choices under a toolbar titled with the heart_myocardial string and returns
 * the selected one to the starting activity. initViews finds the toolbar and the six views.
 * initData then titles the toolbar and attaches a listener to each view. A tap passes a fixed
 * string to result, which stores it under PREPARE_ECG with result code 4 and finishes. The values
 * and their order match ECGActivity, but the key differs.
 */
package com.selbelor.heartbeat.ui.activity.cycsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class PrepareActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView tvHeartPrepareTime0;
    private TextView tvHeartPrepareTime1;
    private TextView tvHeartPrepareTime2;
    private TextView tvHeartPrepareTime3;
    private TextView tvHeartPrepareTime4;
    private TextView tvHeartPrepareTime5;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prepare;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // All lookups must finish before initData, which uses every one of these fields.
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        tvHeartPrepareTime0=(TextView)findViewById(R.id.tv_heart_prepare_time_0);
        tvHeartPrepareTime1=(TextView)findViewById(R.id.tv_heart_prepare_time_1);
        tvHeartPrepareTime2=(TextView)findViewById(R.id.tv_heart_prepare_time_2);
        tvHeartPrepareTime3=(TextView)findViewById(R.id.tv_heart_prepare_time_3);
        tvHeartPrepareTime4=(TextView)findViewById(R.id.tv_heart_prepare_time_4);
        tvHeartPrepareTime5=(TextView)findViewById(R.id.tv_heart_prepare_time_5);
        initData();
    }

    public void initData(){
        initToolbar(toolbar,R.string.heart_myocardial);
        // Views 0 to 5 return "10", "30", "40", "60", "120" and "180"; the numbering here starts
        // at 0, not at 1 as in ECGActivity.
        tvHeartPrepareTime0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                result("10");
            }
        });
        tvHeartPrepareTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("30");
            }
        });
        tvHeartPrepareTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("40");
            }
        });
        tvHeartPrepareTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("60");
            }
        });
        tvHeartPrepareTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("120");
            }
        });
        tvHeartPrepareTime5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("180");
            }
        });

    }

    /**
     * Sets result code 4 with a String value under PREPARE_ECG; finishing right after setResult
     * delivers it to the caller.
     */
    private void result(String ecg){
        Intent intent=new Intent();
        intent.putExtra("PREPARE_ECG",ecg);
        setResult(4,intent);
        finish();
    }
}
