/*
 * Lists the doctor replies that belong to one report. initData reads the report id and a type from
 * the extras, sets up a vertical list with a custom divider and the back action, then filters the
 * static CycReport.consultationList into a local list. An adapter is attached only if something
 * matched. initList must run before initAdapter, since the adapter is built from the list that
 * initList fills.
 */
package com.selbelor.heartbeat.ui.activity.local;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.doctor.ConsultationBean;
import com.selbelor.heartbeat.ui.adapter.recycler.DoctorReportAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycReport;

import java.util.ArrayList;

/**
 * 报告咨询记录 的详情
 */

public class DoctorReportActivity extends BaseActivity{


    private LinearLayout llDoctorReportBack;
    private RecyclerView rvDoctorReport;
    private LinearLayoutManager mLayoutManger;
    private int type;
    private DoctorReportAdapter doctorReportAdapter;
    private int id;
    private ArrayList<ConsultationBean> list;

    /**
     * Extra keys; the id read with ReportId decides which entries of the shared consultation list
     * are shown.
     */
    private String ReportId = "ReportId";
    private String strBleType = "BleDetection";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_report;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llDoctorReportBack = (LinearLayout) findViewById(R.id.ll_doctor_report_back);
        rvDoctorReport = (RecyclerView) findViewById(R.id.rv_doctor_report);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the key is absent, so a missing id matches only entries whose
        // report id is 0.
        id = bundle.getInt(ReportId);
        type = bundle.getInt(strBleType);
        //分割线
        DividerItemDecoration divider = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.report_divider));
        rvDoctorReport.addItemDecoration(divider);
        mLayoutManger = new LinearLayoutManager(this);
        rvDoctorReport.setLayoutManager(mLayoutManger);
        llDoctorReportBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initList();
        initAdapter();
    }

    private void initList() {
        list = new ArrayList<>();
        for (int i = 0;i<CycReport.consultationList.size();i++){
            // Keeps an entry only when it belongs to this report and its state is 2; e.g. id 7
            // keeps {report 7, state 2} but drops {report 7, state 1}.
            if (id == CycReport.consultationList.get(i).getPatient_report_id() && CycReport.consultationList.get(i).getState() == 2){
                list.add(CycReport.consultationList.get(i));
            }
        }
    }

    private void initAdapter() {
        // With no match no adapter is set, so the list stays empty on screen.
        if (list.size()>0){
            doctorReportAdapter = new DoctorReportAdapter(this,list);
            // Stable ids have to be set before setAdapter registers the RecyclerView as an
            // observer, because RecyclerView refuses the change once observers exist.
            doctorReportAdapter.setHasStableIds(true);
            rvDoctorReport.setAdapter(doctorReportAdapter);
        }
    }

}
