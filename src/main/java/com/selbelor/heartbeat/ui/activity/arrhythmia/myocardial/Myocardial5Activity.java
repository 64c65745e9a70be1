/*
 * Forwards a heart data byte array and a result string: both are read from the launching intent
 * under "myocardial_5" and "myocardial_res5", and a button press passes them on under the same
 * keys to BleDetectionActivity, along with a myocardial type of 5 and a "BleDetection" value of 3,
 * then closes this screen. The back area only closes it.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia.myocardial;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.activity.arrhythmia.BleDetectionActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class Myocardial5Activity extends BaseActivity {

    private LinearLayout llMyocardial5Back;
    private Button btnMyocardial5;
    /**
     * Keys for the outgoing extras. They are shared with the other Myocardial screens, which send
     * different numbers under them.
     */
    private String MYOCARDIAL_TYPE = "myocardialType";
    private String strBleType = "BleDetection";

    private String myocardial_5 = "myocardial_5";
    private String myocardial_res5 = "myocardial_res5";

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llMyocardial5Back = findViewById(R.id.ll_myocardial5_back);
        btnMyocardial5  = findViewById(R.id.btn_myocardial5);
        // This runs only after both views are found because it sets listeners on them.
        initData();
    }

    private void initData() {
        try {


            // With no extras, bundle is null and the next line throws. The catch only prints the
            // error, so the button and the back area stay inert. Missing keys yield null, which is
            // forwarded.
            Bundle bundle = getIntent().getExtras();
            // Final, so the anonymous click listener can capture it.
            final byte[] heartData = bundle.getByteArray(myocardial_5);
            final String result = bundle.getString(myocardial_res5);
            setStatusBars();


            llMyocardial5Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btnMyocardial5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setClass(Myocardial5Activity.this, BleDetectionActivity.class);
                    // 5 marks this screen, the highest type among the Myocardial screens.
                    intent.putExtra(MYOCARDIAL_TYPE, 5);
                    intent.putExtra(strBleType, 3);

                    intent.putExtra(myocardial_5, heartData);
                    intent.putExtra(myocardial_res5, result);


                    startActivity(intent);
                    // Finishing after the start removes this screen from the back stack, so back
                    // from BleDetectionActivity does not return here.
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	protected void setStatusBars() {


		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so devices below that keep
		// their default status bar.
		if (Build.VERSION.SDK_INT >= 23) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myocardial5;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

}
