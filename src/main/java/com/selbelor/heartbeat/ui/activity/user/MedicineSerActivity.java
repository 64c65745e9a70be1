/*
 * Acts as the hub screen for the medicine section. Its button opens UserMedicineActivity for a
 * result, and the string that screen returns under USER_TYPE_MEDICINE is kept in prepare. This
 * screen can close through the back bar, system back or destruction, and each path sets result
 * code 4 with prepare attached. The caller therefore gets the latest value, or null if nothing
 * came back.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class MedicineSerActivity extends BaseActivity {

    private LinearLayout llMedicineSerBack; //返回
    private Button btnMedicineServiceNext; //服药相关上传
    /**
     * Used both as the request code for UserMedicineActivity and as the result code this screen
     * returns to its caller.
     */
    private static final int USER_MEDICINE = 4;
    private String USER_TYPE_MEDICINE = "USER_TYPE_MEDICINE";
    /**
     * Null until UserMedicineActivity returns a result with code 4.
     */
    private String prepare;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medicine_ser;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llMedicineSerBack = (LinearLayout) findViewById(R.id.ll_medicine_ser_back);//返回
        btnMedicineServiceNext = (Button) findViewById(R.id.btn_medicine_service_next); // 服药相关 次页

        initData();
    }

    private void initData() {
        //返回-----------------------------
        llMedicineSerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(USER_TYPE_MEDICINE, prepare);
                // setResult must come before finish for the caller to receive it.
                MedicineSerActivity.this.setResult(USER_MEDICINE, intent);
                MedicineSerActivity.this.finish();
            }
        });

        //服药相关 次页 view传参--------------------------------
        btnMedicineServiceNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MedicineSerActivity.this, UserMedicineActivity.class);
                startActivityForResult(intent, USER_MEDICINE);
            }
        });

    }


    //上传服药情况--------------------------
    @Override
    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 4; any other result, such as a cancel with result code 0, leaves
        // prepare unchanged.
        if (resultCode == USER_MEDICINE && requestCode == USER_MEDICINE) {
            prepare = data.getStringExtra(USER_TYPE_MEDICINE);
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed finishes the activity, matching the back
        // bar's behaviour.
        Intent intent = new Intent();
        intent.putExtra(USER_TYPE_MEDICINE, prepare);
        MedicineSerActivity.this.setResult(USER_MEDICINE, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.putExtra(USER_TYPE_MEDICINE, prepare);
        MedicineSerActivity.this.setResult(USER_MEDICINE, intent);
    }


}
