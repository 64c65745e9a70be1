/*
 * Forwards a heart data byte array and a result string: both are read from the launching intent
 * under "myocardial_1" and "myocardial_res1", and a button press passes them on under the same
 * keys to BleDetectionActivity, along with a myocardial type of 1 and a "BleDetection" value of 3,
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

public class Myocardial1Activity extends BaseActivity {


    private LinearLayout llMyocardial1Back;
    private Button btnMyocardial1;
    /**
     * Keys for the outgoing extras. The sibling screens use the same keys and differ only in the
     * numbers they send.
     */
    private String MYOCARDIAL_TYPE = "myocardialType";
    private String strBleType = "BleDetection";

    private String myocardial_1 = "myocardial_1";
    private String myocardial_res1 = "myocardial_res1";

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llMyocardial1Back = findViewById(R.id.ll_myocardial1_back);
        btnMyocardial1 = findViewById(R.id.btn_myocardial1);
        // This runs after both findViewById calls because initData attaches listeners to those
        // views.
        initData();
    }

    private void initData() {
        try {


            // With no extras, bundle is null and the next line throws. The catch only prints the
            // error, so neither listener is set. A missing key just gives null, which is forwarded
            // as null.
            Bundle bundle = getIntent().getExtras();
		    // Final, so the click listener below can capture it.
		    final byte[] heartData = bundle.getByteArray(myocardial_1);
		    final String result = bundle.getString(myocardial_res1);

            setStatusBars();

            llMyocardial1Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btnMyocardial1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();
                    intent.setClass(Myocardial1Activity.this, BleDetectionActivity.class);
                    // 1 marks this screen. Myocardial2 to 5 send 2 to 5.
                    intent.putExtra(MYOCARDIAL_TYPE, 1);
                    intent.putExtra(strBleType, 3);

                    intent.putExtra(myocardial_1, heartData);
                    intent.putExtra(myocardial_res1, result);

                    startActivity(intent);
                    // Finishing after the start drops this screen from the back stack, so pressing
                    // back in BleDetectionActivity skips it.
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


	protected void setStatusBars() {


		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
		// default status bar.
		if (Build.VERSION.SDK_INT >= 23) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_myocardial1;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

}
