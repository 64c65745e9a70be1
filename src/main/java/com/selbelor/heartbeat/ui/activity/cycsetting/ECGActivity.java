/*
 * Presents six tappable choices and returns the chosen one to the activity that started it.
 * initViews calls initView, which finds the six text views and then calls initData to attach a
 * listener to each. Every listener passes a fixed string to result. result stores that string
 * under the key ECG_ECG with result code 4 and finishes. No presenter is used.
 */
package com.selbelor.heartbeat.ui.activity.cycsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class ECGActivity extends BaseActivity {


    private TextView tvHeartEcgTime1;
    private TextView tvHeartEcgTime2;
    private TextView tvHeartEcgTime3;
    private TextView tvHeartEcgTime4;
    private TextView tvHeartEcgTime5;
    private TextView tvHeartEcgTime6;

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }
    /**
     * Every view must be found before initData runs, because initData calls a method on each one.
     */
    protected void initView() {
        tvHeartEcgTime1=(TextView)findViewById(R.id.tv_heart_ecg_time_1);
        tvHeartEcgTime2=(TextView)findViewById(R.id.tv_heart_ecg_time_2);
        tvHeartEcgTime3=(TextView)findViewById(R.id.tv_heart_ecg_time_3);
        tvHeartEcgTime4=(TextView)findViewById(R.id.tv_heart_ecg_time_4);
        tvHeartEcgTime5=(TextView)findViewById(R.id.tv_heart_ecg_time_5);
        tvHeartEcgTime6=(TextView)findViewById(R.id.tv_heart_ecg_time_6);

        initData();

    }

    /**
     * Views 1 to 6 return "10", "30", "40", "60", "120" and "180" in that order; tapping the
     * fourth view, for example, returns "60".
     */
    public void initData(){

        tvHeartEcgTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("10");
            }
        });
        tvHeartEcgTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("30");
            }
        });
        tvHeartEcgTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("40");
            }
        });
        tvHeartEcgTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("60");
            }
        });
        tvHeartEcgTime5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("120");
            }
        });
        tvHeartEcgTime6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("180");
            }
        });
    }




      /**
       * The result code is always 4 and the value is a String, so the caller must check for code 4
       * and read ECG_ECG as a String. Finishing right away delivers the result and closes the
       * picker.
       */
      private void result(String ecg){
          Intent intent=new Intent();
          intent.putExtra("ECG_ECG",ecg);
          setResult(4,intent);
          finish();
    }

}
