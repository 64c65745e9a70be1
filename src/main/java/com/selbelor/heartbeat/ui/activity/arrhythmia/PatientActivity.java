/*
 * Shows a symptom-selection screen after an ECG session. It reads the work mode, start and end
 * times and ECG data from the launching Intent, and shows the stored user name, sex and birth
 * value. The user toggles eight symptom labels between a red selected style and a gray unselected
 * one, and each label's listener keeps a boolean flag and caches the label's text. On submit,
 * startPdf joins the texts of the selected labels into one string and forwards it, with the
 * received extras, to EcgPdfActivity, then closes this screen.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientActivity extends BaseActivity {
    private LinearLayout llPatientTop;
    private LinearLayout llPatientBack;
    private TextView tvPatientBack;
    private TextView tvPatientName;
    private TextView tvPatientSex;
    private RelativeLayout llPatientList;
    private EditText edPatient;
    private Button btnPatientSubmit;
    private ImageView ivPatientInfromAtion;
    private ImageView ivPatientIn;
    private TextView tvReport1;
    private TextView tvReport2;
    private TextView tvReport3;
    private TextView tvReport4;
    private TextView tvReport5;
    private TextView tvReport6;
    private TextView tvReport7;
    private TextView tvReport8;

    private List<String> list;
    /**
     * Selection flags, one per label: true while label N is shown in the red style. They change
     * only in the click listeners and are read only in startPdf.
     */
    private boolean report1 = false;
    private boolean report2 = false;
    private boolean report3 = false;
    private boolean report4 = false;
    private boolean report5 = false;
    private boolean report6 = false;
    private boolean report7 = false;
    private boolean report8 = false;
    /**
     * Text of label N, captured on each click of that label. It stays null until the first click,
     * but it is only read when the matching flag is true, and the flag can only be true after a
     * click.
     */
    private String strReport1;
    private String strReport2;
    private String strReport3;
    private String strReport4;
    private String strReport5;
    private String strReport6;
    private String strReport7;
    private String strReport8;
    private String mSymptom = "Symptom";
    private String mSymptomNull = "SymptomNull";
    /**
     * Joined selected symptoms built by mSymptomType. It starts empty, so every entry, the first
     * included, is preceded by a space: selecting labels "A" and "C" gives " A C".
     */
    private String mSymptomNum = "";
    private String TAG = "PatientActivity";
    /**
     * Intent extra keys. The same fields are used to read the incoming extras in initData and to
     * write the outgoing ones in startPdf, so they must match the keys the caller and
     * EcgPdfActivity use.
     */
    private String strBleType = "BleDetection";
    private String startHeartTime = "startHeartTime";
    private String endHeartTIME = "endHeartTIME";
    private String ecgHeartData = "ecgHeartData";

    /**
     * Only 1, 5 and 3 are handled in initData, where they pick the header title (arrhythmia,
     * cardiac load or myocardial ischemia monitoring) and background. Any other value leaves the
     * layout defaults but is still forwarded.
     */
    private int type;//工作模式
    private Intent mIntent;
    private String startTime;
    private String endTime;
    private String result;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Views are bound before initData runs, because initData sets texts and click listeners on
        // these fields.
        llPatientTop = (LinearLayout) findViewById(R.id.ll_patient_top);
        llPatientBack = (LinearLayout) findViewById(R.id.ll_patient_back);
        tvPatientBack = (TextView) findViewById(R.id.tv_patient_back);
        tvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        tvPatientSex = (TextView) findViewById(R.id.tv_patient_sex);
        llPatientList = (RelativeLayout) findViewById(R.id.ll_patient_list);
        edPatient = (EditText) findViewById(R.id.ed_patient);
        btnPatientSubmit = (Button) findViewById(R.id.btn_patient_submit);
        tvReport1 = (TextView) findViewById(R.id.tv_report_1);
        tvReport2 = (TextView) findViewById(R.id.tv_report_2);
        tvReport3 = (TextView) findViewById(R.id.tv_report_3);
        tvReport4 = (TextView) findViewById(R.id.tv_report_4);
        tvReport5 = (TextView) findViewById(R.id.tv_report_5);
        tvReport6 = (TextView) findViewById(R.id.tv_report_6);
        tvReport7 = (TextView) findViewById(R.id.tv_report_7);
        tvReport8 = (TextView) findViewById(R.id.tv_report_8);
        initData();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returns null: this screen uses no presenter.
        return null;
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // All setup is inside one try. If any step throws, for example when getExtras() returns
        // null because the Intent carries no extras, the stack trace is printed and every later
        // step is skipped, including the click listeners and setStatusBars.
        try {
            Bundle bundle = getIntent().getExtras();
            // Bundle.getInt returns 0 for a missing key, and 0 matches none of the branches below.
            type = bundle.getInt(strBleType);
            startTime = bundle.getString(startHeartTime);
            endTime = bundle.getString(endHeartTIME);
            result = bundle.getString(ecgHeartData);
            if (type == 1) {
                tvPatientBack.setText("心律失常监测");
                llPatientTop.setBackgroundResource(R.mipmap.text_bg002);
            } else if (type == 5) {
                tvPatientBack.setText("心脏负荷监测");
                llPatientTop.setBackgroundResource(R.mipmap.text_bg001);
            } else if (type == 3) {
                tvPatientBack.setText("心肌缺血监测");
                llPatientTop.setBackgroundResource(R.mipmap.text_bg003);
            }
            llPatientBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            list = new ArrayList<>();
            String userName = PreferencesUtils.getString("sp_username");
            String userSex = PreferencesUtils.getString("sp_userSex");
            String userBirth = PreferencesUtils.getString("sp_userBirth");
            tvPatientName.setText("申请人：" + userName);
            // The stored sex value "1" shows the male label, and any other value shows the female
            // label, each followed by the stored birth value.
            if (userSex.equals("1")) {
                tvPatientSex.setText("男 " + userBirth);
            } else {
                tvPatientSex.setText("女 " + userBirth);
            }

            // The listener does nothing, so a click on this area has no effect.
            llPatientList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            tvReport1.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    // The label text is re-read on every click, so the cached text reflects the
                    // label at the time of the last toggle.
                    strReport1 = (String) tvReport1.getText();
                    // Toggle: an odd-numbered click selects the label (red, flag true), an
                    // even-numbered one deselects it (gray, flag false). The listeners for labels
                    // 2 to 8 below repeat this with their own flag and text field.
                    if (!report1) {
                        red(tvReport1);
                        report1 = true;
                    } else {
                        gray(tvReport1);
                        report1 = false;
                    }

                }
            });
            tvReport2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport2 = (String) tvReport2.getText();
                    if (!report2) {
                        red(tvReport2);
                        report2 = true;
                    } else {
                        gray(tvReport2);
                        report2 = false;
                    }

                }
            });
            tvReport3.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport3 = (String) tvReport3.getText();
                    if (!report3) {
                        red(tvReport3);
                        report3 = true;
                    } else {
                        gray(tvReport3);
                        report3 = false;
                    }

                }
            });
            tvReport4.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport4 = (String) tvReport4.getText();
                    if (!report4) {
                        red(tvReport4);
                        report4 = true;
                    } else {
                        gray(tvReport4);
                        report4 = false;
                    }

                }
            });
            tvReport5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strReport5 = (String) tvReport5.getText();
                    if (!report5) {
                        red(tvReport5);
                        report5 = true;
                    } else {
                        gray(tvReport5);
                        report5 = false;
                    }

                }
            });
            tvReport6.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport6 = (String) tvReport6.getText();
                    if (!report6) {
                        red(tvReport6);
                        report6 = true;
                    } else {
                        gray(tvReport6);
                        report6 = false;
                    }

                }
            });
            tvReport7.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport7 = (String) tvReport7.getText();
                    if (!report7) {
                        red(tvReport7);
                        report7 = true;
                    } else {
                        gray(tvReport7);
                        report7 = false;
                    }

                }
            });
            tvReport8.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View view) {
                    strReport8 = (String) tvReport8.getText();
                    if (!report8) {
                        red(tvReport8);
                        report8 = true;
                    } else {
                        gray(tvReport8);
                        report8 = false;
                    }

                }
            });
            // Submitting does not check whether any label is selected. With none selected, the
            // symptom extra is sent as an empty string.
            btnPatientSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPdf();
                }
            });
            // Called last inside the try, so the status bar styling is not applied if an earlier
            // step threw.
            setStatusBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setStatusBars() {
        // On API 23 and later, makes the status bar translucent and requests dark status-bar
        // icons. The light-status-bar flag exists only from API 23, which is why the call is
        // gated.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Applies the red style when report is false and the gray style otherwise. It changes no flag
     * or cached text, so the caller must update its own state.
     */
    private void mSymptom(String str, boolean report, TextView tvReport) {
        String report1 = (String) tvReport.getText();
        if (!report) {
            red(tvReport);
        } else {
            gray(tvReport);
        }
    }

    /**
     * Selected style: primary text color on the red patient background.
     */
    private void red(TextView tvReport) {
        tvReport.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvReport.setBackground(getResources().getDrawable(R.drawable.back_patient_red));
    }

    /**
     * Unselected style: the black_login_1 text color on the gray patient background.
     */
    private void gray(TextView tvReport) {
        tvReport.setTextColor(getResources().getColor(R.color.black_login_1));
        tvReport.setBackground(getResources().getDrawable(R.drawable.back_patient_gray));
    }

    /**
     * Appends a space and strType to mSymptomNum only when report is true. Example: mSymptomNum is
     * "" and the label text is "Palpitation", which gives " Palpitation".
     */
    private void mSymptomType(boolean report, String strType) {
        if (report) {
            if (mSymptomNum != null) {
                mSymptomNum = mSymptomNum + " " + strType;
            } else {
                mSymptomNum = mSymptomNum + strType;
            }
        }
    }

    /**
     * 开始生成PDF
     */
    private void startPdf() {
         /*获取症状类别*/
        mIntent = new Intent();
        mIntent.setClass(PatientActivity.this, EcgPdfActivity.class);
        mSymptomType(report1, strReport1);
        mSymptomType(report2, strReport2);
        mSymptomType(report3, strReport3);
        mSymptomType(report4, strReport4);
        mSymptomType(report5, strReport5);
        mSymptomType(report6, strReport6);
        mSymptomType(report7, strReport7);
        mSymptomType(report8, strReport8);
        // Forwards the joined symptoms plus the four values received in initData, under the same
        // keys, to EcgPdfActivity.
        mIntent.putExtra(mSymptom, mSymptomNum);
        mIntent.putExtra(strBleType, type);
        mIntent.putExtra(startHeartTime, startTime);
        mIntent.putExtra(endHeartTIME, endTime);
        mIntent.putExtra(ecgHeartData, result);
        startActivity(mIntent);
        // Finishing here removes this screen from the back stack, so Back from the PDF screen does
        // not return to the symptom selection.
        finish();
    }
}
