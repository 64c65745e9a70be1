/*
 * Shows the patient's profile and emergency contact list, both loaded by PatientInfoPresenter.
 * bindViews wires the views and the adapter, then asks the presenter for the user info and the
 * contacts. These come back through setUserData and through setListData or addListData. Contact
 * rows only offer calling, and the paging callbacks of the view interface are left empty because
 * this screen neither refreshes nor loads more.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.adapter.recycler.ContactAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.PatientInfoPresenter;
import com.selbelor.heartbeat.ui.view.user.PatientInfoView;
import com.selbelor.heartbeat.util.ProjectUtils;

import java.util.ArrayList;

public class PatientInfoActivity extends BaseActivity<PatientInfoPresenter> implements PatientInfoView {

    private Toolbar toolbar;
    private TextView name, sex, age,organ,doctor,drugs;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;

    @Override
    protected PatientInfoPresenter getPresenter() {
        return new PatientInfoPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_info;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // bindViews has to run first, since it assigns the toolbar that initToolbar uses.
        bindViews();
        initToolbar(toolbar, "个人信息");
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        name = (TextView) findViewById(R.id.tv_patient_info_name);
        sex = (TextView) findViewById(R.id.sex);
        age = (TextView) findViewById(R.id.age);
        organ = (TextView) findViewById(R.id.organ);
        doctor = (TextView) findViewById(R.id.doctor);
        drugs = (TextView) findViewById(R.id.drugs);
        recyclerView = (RecyclerView) findViewById(R.id.patient_info_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false); //解决嵌套滚动
        // Built with the item_urgent_contact2 row layout and attached before the requests below,
        // so the adapter exists before any result is delivered.
        adapter = new ContactAdapter(activity, R.layout.item_urgent_contact2);
        recyclerView.setAdapter(adapter);

        presenter.getUserInfo();
        presenter.getContactList();

        // Only onCall acts: it dials the contact's mobile number through ProjectUtils.doCall.
        // Delete and edit are no-ops on this read-only view.
        adapter.setListener(new ContactAdapter.ContactClickListener() {
            @Override
            public void onDelete(int id, DataListBean data, String type) {

            }

            @Override
            public void onEdit(int id, DataListBean data) {

            }

            @Override
            public void onCall(int id, DataListBean data) {
                ProjectUtils.doCall(activity, data.getMobile());
            }
        });
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void refreshorLoadMoreComplete(boolean not_empty) {

    }

    @Override
    public void setLoadMoreEnable(boolean moreEnable) {

    }

    @Override
    public void setUserData(BaseResultBean.DataBean data) {
        name.setText(data.getName());
        // ProjectUtils.setSex fills the sex view from the raw value instead of a plain setText.
        ProjectUtils.setSex(sex, data.getSex());
        age.setText(data.getAge());
        // The hospital name and the doctor name both come from the nested doctor object of the
        // same data.
        organ.setText(data.getDoctor().getHospital_name());
        doctor.setText(data.getDoctor().getName());
        drugs.setText(data.getDrug_history_name());
    }

    @Override
    public void setListData(ArrayList<DataListBean> list) {
        // refresh replaces the shown contacts, while addListData below appends to them.
        adapter.refresh(list);
    }

    @Override
    public void addListData(ArrayList<DataListBean> list) {
        adapter.addData(list);
    }
}
