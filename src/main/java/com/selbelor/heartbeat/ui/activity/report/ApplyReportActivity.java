/*
 * Collects a time and a set of medicines and hands them to ApplyReportPresenter to apply for a
 * report. The presenter drives both inputs: pickTime answers through modifyTime, and
 * getMedicineList answers through addDrugs, which builds one checkbox per medicine and tags it
 * with the medicine id. On submit the ids of the checked boxes are joined into a comma list and
 * sent with the shown time to getApplyNum.
 */
package com.selbelor.heartbeat.ui.activity.report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.report.ApplyReportPresenter;
import com.selbelor.heartbeat.ui.view.report.ApplyReportView;
import com.selbelor.heartbeat.widget.FlowLiner;

import java.util.ArrayList;
import java.util.List;

public class ApplyReportActivity extends BaseActivity<ApplyReportPresenter> implements ApplyReportView{


    private Toolbar toolbar;
    private LinearLayout timeView;
    private TextView tvTime;
    private FlowLiner medicineParent;
    /**
     * Every checkbox added by addDrugs, in insertion order; submit reads their checked state and
     * tags.
     */
    private List<CheckBox> drugRadios = new ArrayList<>();
    private Button submit;


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        timeView = (LinearLayout) findViewById(R.id.timeView);
        tvTime = (TextView) findViewById(R.id.tvTime);

        initToolbar(toolbar, "申请报告");

        medicineParent = (FlowLiner) findViewById(R.id.medicineParent);
        submit = (Button) findViewById(R.id.submit);

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickTime();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each checked box appends its tag and a comma, e.g. checked ids 3 and 7 give
                // "3,7,", and the trailing comma is then cut to leave "3,7"; with nothing checked,
                // ids stays empty and is sent as such.
                StringBuilder sb = new StringBuilder();
                for(int i = 0 ; i<drugRadios.size() ; i++){
                    if(drugRadios.get(i).isChecked()){
                        sb.append(drugRadios.get(i).getTag().toString().trim());
                        sb.append(",");
                    }
                }
                String ids = sb.toString().trim();
                if(ids.length() > 0)
                    ids = ids.substring(0,ids.length()-1);

                presenter.getApplyNum(tvTime.getText().toString().trim(),ids);
            }
        });

        // Requested after the views and listeners are set up, so addDrugs has medicineParent ready
        // when results arrive.
        presenter.getMedicineList();

    }


    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void modifyTime(String time) {
        tvTime.setText(time);
    }


    @Override
    public void addDrugs(List<DataListBean> drugs) {
        // Rows are appended to any already shown and to drugRadios, since nothing is cleared; a
        // null or empty list adds nothing.
        if(drugs == null || drugs.size() <= 0)
            return;
        for(int i = 0 ; i<drugs.size() ; i++){
            View drugView;
            drugView = activity.getLayoutInflater().inflate(R.layout.item_medicine, null);
            CheckBox radioBtn = (CheckBox) drugView.findViewById(R.id.radio);
            radioBtn.setChecked(false);
            String name = drugs.get(i).getName();
            drugs.get(i).getId();
            radioBtn.setText(name);
            // The id kept as the tag is what submit later joins into the ids string.
            radioBtn.setTag(drugs.get(i).getId());

            drugRadios.add(radioBtn);
            medicineParent.addView(drugView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_report;
    }

    @Override
    protected ApplyReportPresenter getPresenter() {
        return new ApplyReportPresenter(ApplyReportActivity.this);
    }
}
