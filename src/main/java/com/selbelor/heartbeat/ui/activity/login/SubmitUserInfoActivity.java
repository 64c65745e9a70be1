/*
 * Runs a form for completing the user's profile. initViews runs bindViews first, so every view
 * field is set before the presenter is initialised or any listener fires. The birth, medicine and
 * relation rows pass clicks to the presenter. The presenter sends the chosen values back through
 * modifyBirthday, modifyMedicine and modifyRelation, which write them into the matching text
 * views. initData then copies four intent extras into the name, sex, birthday and medicine fields.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.SubmitUserInfoPresenter;
import com.selbelor.heartbeat.ui.view.login.SubmitUserInfoView;
import com.selbelor.heartbeat.widget.ClearEditText;

public class SubmitUserInfoActivity extends BaseActivity<SubmitUserInfoPresenter> implements SubmitUserInfoView {

    private Toolbar toolbar;
    private ClearEditText edName,edContactName,edContactPhone;
    private RadioGroup radioGroup;
    private RadioButton radioMale,radioFemale;
    private LinearLayout birthView,medicineView,relationView;
    private TextView tvBirth,tvMedicine,tvRelation;
    private Button submit;
    /**
     * These are the extra keys read in initData, not user data; the starting screen must use the
     * same names.
     */
    private String userName="userName",userSex="userSex",userBirthday="userBirthday",userMedicine="userMedicine";
    private String name,sex,birthday,medicine;

    @Override
    protected SubmitUserInfoPresenter getPresenter() {
        return new SubmitUserInfoPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Must come first: the toolbar passed to initToolbar and the views the presenter writes
        // through callbacks are null until bindViews has run.
        bindViews();
        initToolbar(toolbar,"完善个人信息");
        presenter.init();
        initData();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        edName = (ClearEditText) findViewById(R.id.ed_submit_Name);
        radioGroup= (RadioGroup) findViewById(R.id.radioGroup);
        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        birthView = (LinearLayout) findViewById(R.id.birth_submit_View);
        tvBirth = (TextView) findViewById(R.id.tv_submit_Birth);
        medicineView = (LinearLayout) findViewById(R.id.medicineView);
        tvMedicine = (TextView) findViewById(R.id.tvMedicine);
        edContactName = (ClearEditText) findViewById(R.id.edContactName);
        edContactPhone = (ClearEditText) findViewById(R.id.edContactPhone);
        relationView = (LinearLayout) findViewById(R.id.relationView);
        tvRelation = (TextView) findViewById(R.id.tvRelation);
        submit = (Button) findViewById(R.id.btn_submit_submit);
        // Each picker row only forwards the click. The presenter chooses the value and returns it
        // through the matching modify callback.
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickBirth();
            }
        });
        medicineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickMedicine();
            }
        });
        relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickRelation();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData() {
        // getString returns null for any absent key, so fields not supplied by the starting intent
        // stay null.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString(userName);
        sex = bundle.getString(userSex);
        birthday = bundle.getString(userBirthday);
        medicine = bundle.getString(userMedicine);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_user_info;
    }
    @Override
    public void ToastMessage(String msg) {
        // Unlike the register screen, this view shows every presenter message as a toast, with no
        // filtering.
        toast(msg);
    }

    @Override
    public void modifySex(String msg) {

    }

    @Override
    public void modifyBirthday(String msg) {
        // Shows the birthday text chosen through pickBirth exactly as the presenter formats it.
        tvBirth.setText(msg);
    }

    @Override
    public void modifyRelation(String msg) {
        // Shows the relation text chosen through pickRelation.
        tvRelation.setText(msg);
    }

    @Override
    public void modifyMedicine(String msg) {
        // Shows the medicine text chosen through pickMedicine.
        tvMedicine.setText(msg);
    }
}
