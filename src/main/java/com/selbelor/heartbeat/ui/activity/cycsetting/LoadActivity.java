/*
 * Offers two tappable choices and returns the selected value to the starting activity under the
 * key LOAD_ECG with result code 4, then closes. initViews finds both views before initData
 * attaches their listeners. No presenter or toolbar is set up.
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

public class LoadActivity extends BaseActivity {
    private TextView tvHeartLoadTime1;
    private TextView tvHeartLoadTime2;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        tvHeartLoadTime1=(TextView)findViewById(R.id.tv_heart_load_time_1);
        tvHeartLoadTime2=(TextView)findViewById(R.id.tv_heart_load_time_2);
        initData();
    }
    /**
     * The first view returns "120" and the second returns "300".
     */
    public void initData(){

        tvHeartLoadTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("120");
            }
        });
        tvHeartLoadTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result("300");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Same contract as the other pickers apart from the key: result code 4, a String value, then
     * finish.
     */
    private void result(String ecg){
        Intent intent=new Intent();
        intent.putExtra("LOAD_ECG",ecg);
        setResult(4,intent);
        finish();
    }
}
