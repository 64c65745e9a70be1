/*
 * Shows the measured values of one ECG report and offers two follow-ups. initViews binds the views
 * and calls initData, which reads the report file, the measurements and the type from the intent
 * extras, stores the report id in preferences, hides the submit button for a friend relation and
 * picks one of two result panels by type. Each value above 0 is printed with its unit and rated
 * low, normal or high, which sets a label, a colour and an icon. The service button opens
 * ConsultationReportActivity with the report file; the submit button opens PreDoctorActivity with
 * the type and stored wallet and package flags.
 */
package com.selbelor.heartbeat.ui.activity.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.activity.arrhythmia.PreDoctorActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.PreferencesUtils;

/**
 * 查询报告
 */
public class NetworkReportActivity extends BaseActivity implements OnDrawListener, OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Report location from the "fileReport" extra; it is forwarded as the consultation URL when
     * the service button is pressed.
     */
    private String fileReport;

    private LinearLayout llNetworkBack;
    private TextView btnSubmit;
    private TextView btnReportService;
    /**
     * Measurements from the extras; Bundle.getInt returns 0 for a missing key, and every display
     * check in initData requires a value above 0, so a 0 leaves the matching view as the layout
     * defines it.
     */
    private int hr;
    private int qtc;
    private int qrs;
    private int sdnn;
    /**
     * 5 selects the SDNN panel and any other value the QTc/QRS panel; it is also forwarded under
     * "BleDetection" to PreDoctorActivity.
     */
    private int type;

    /**
     * Only one of these two rows is visible at a time, chosen in initData by type.
     */
    private LinearLayout llReportQtcQrs;
    private LinearLayout llLoadDet;

    private ImageView ivEcgHeart, ivEcgQtc, ivEcgQrs, ivEcgLoad;
    private TextView tvEcgHeartRight, tvEcgHeart, tvEcgTop;
    private TextView tvEcgQtcRight, tvEcgQtc, tvEcgCenter;
    private TextView tvEcgQrsRight, tvEcgQrs, tvEcgBottom;

    private TextView tvEcgLoadRight, tvEcgLoad, tvEcgLoadBottom;

    /**
     * Intent and preference keys; the wallet, package and consultation keys serve both to read
     * preferences and to name the extras sent on submit.
     */
    private String FileReport = "fileReport";
    /**
     * Starts as the extra key "fileId", but initData overwrites it with the id read under that
     * key.
     */
    private String FileId = "fileId";
    private String TAG = "NetworkReportActivity";
    private String HR = "HR";
    private String QTC = "QTC";
    private String QRS = "QRS";
    private String TYPE = "TYPE";
    private String SDNN = "SDNN";
    private String ConsultationUrl = "consultationUrl";
    private String strBleType = "BleDetection";
    private String patientWalletActive = "patient_wallet_active";
    private String patientWalletVerify = "patient_wallet_verify";
    private String servicePackage = "service_package";
    private String servicePackageBuy = "service_package_buy";
    private String consultationApply = "consultation_apply";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_report;
    }
    @Override
    protected BasePresenter getPresenter() {
        return null;
    }
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llNetworkBack = (LinearLayout) findViewById(R.id.ll_network_back);
        btnSubmit = (TextView) findViewById(R.id.btn_report_submit);
        btnReportService = (TextView) findViewById(R.id.btn_report_service);

        llReportQtcQrs = (LinearLayout) findViewById(R.id.ll_report_qtc_qrs);
        llLoadDet = (LinearLayout) findViewById(R.id.ll_load_det);

        ivEcgHeart = (ImageView) findViewById(R.id.iv_report_heart);
        ivEcgQtc = (ImageView) findViewById(R.id.iv_report_qtc);
        ivEcgQrs = (ImageView) findViewById(R.id.iv_report_qrs);
        ivEcgLoad = (ImageView) findViewById(R.id.iv_load);

        tvEcgHeartRight = (TextView) findViewById(R.id.tv_report_heart_right);
        tvEcgHeart = (TextView) findViewById(R.id.tv_report_heart);
        tvEcgTop = (TextView) findViewById(R.id.tv_report_top);

        tvEcgQtcRight = (TextView) findViewById(R.id.tv_report_qtc_right);
        tvEcgQtc = (TextView) findViewById(R.id.tv_report_qtc);
        tvEcgCenter = (TextView) findViewById(R.id.tv_report_center);

        tvEcgQrsRight = (TextView) findViewById(R.id.tv_report_qrs_right);
        tvEcgQrs = (TextView) findViewById(R.id.tv_report_qrs);
        tvEcgBottom = (TextView) findViewById(R.id.tv_report_bottom);

        tvEcgLoadRight = (TextView) findViewById(R.id.tv_load_right);
        tvEcgLoad = (TextView) findViewById(R.id.tv_load);
        tvEcgLoadBottom = (TextView) findViewById(R.id.tv_load_bottom);
        initData();
    }

    private void initData() {
        // Everything runs inside one try, so an exception at any step prints its stack trace and
        // skips the remaining steps, including the click listeners.
        try {
            Bundle bundle = getIntent().getExtras();
            fileReport = bundle.getString(FileReport);
            hr = bundle.getInt(HR);
            qtc = bundle.getInt(QTC);
            qrs = bundle.getInt(QRS);
            type = bundle.getInt(TYPE);
            sdnn = bundle.getInt(SDNN);
            // Reads the id under key "fileId", then replaces the key held in the field with the id
            // as text, e.g. 42 becomes "42", which is the value stored in preferences.
            FileId = String.valueOf(bundle.getInt(FileId));
            /*存报告id*/
            PreferencesUtils.putString("torvovik_rid", FileId);

            // For a friend relation the submit button is disabled and removed from the layout; the
            // service button stays.
            if (isFriend()) {
                btnSubmit.setEnabled(false);
                btnSubmit.setVisibility(View.GONE);
            }

            // Type 5 shows the load detail row, any other type the QTc/QRS row.
            if (type != 5) {
                llReportQtcQrs.setVisibility(View.VISIBLE);
                llLoadDet.setVisibility(View.GONE);
            } else {
                llReportQtcQrs.setVisibility(View.GONE);
                llLoadDet.setVisibility(View.VISIBLE);
            }
            // 检测心率，偏低 <60  偏高 >100 正常 60-100
            if (hr > 0) {
                tvEcgHeart.setText(hr + "");
                tvEcgHeartRight.setText("bpm");
            }

            // Heart rate bands: 1–59 is 偏低, above 100 is 偏高, 60–100 is 正常; e.g. hr 55 gets the
            // warning colour and the measure_icon0001 icon, hr 72 the report_n colour with the
            // icon hidden, and hr 0 matches no band and leaves the label untouched.
            if (hr < 60 && hr > 0) {
                tvEcgTop.setText("偏低");
                tvEcgHeart.setTextColor(getResources().getColor(R.color.ecg_height));
                tvEcgHeartRight.setTextColor(getResources().getColor(R.color.ecg_height));
                ivEcgHeart.setVisibility(View.VISIBLE);
                ivEcgHeart.setBackgroundResource(R.mipmap.measure_icon0001);
            } else if (hr > 100) {
                tvEcgTop.setText("偏高");
                tvEcgHeart.setTextColor(getResources().getColor(R.color.ecg_height));
                tvEcgHeartRight.setTextColor(getResources().getColor(R.color.ecg_height));
                ivEcgHeart.setVisibility(View.VISIBLE);
                ivEcgHeart.setBackgroundResource(R.mipmap.report_icon01);
            } else if (hr >= 60 && hr <= 100) {
                tvEcgTop.setText("正常");
                tvEcgHeart.setTextColor(getResources().getColor(R.color.report_n));
                tvEcgHeartRight.setTextColor(getResources().getColor(R.color.report_n));
                ivEcgHeart.setVisibility(View.GONE);
            }

            // QTc and QRS numbers are printed for every type, though their row is hidden when type
            // is 5.
            if (qtc > 0) {
                tvEcgQtc.setText(qtc + "");
                tvEcgQtcRight.setText("ms");
            }

            if (qrs > 0) {
                tvEcgQrs.setText(qrs + "");
                tvEcgQrsRight.setText("ms");
            }

//            心率变异性检测
            if (type == 5) {
                // SDNN is printed and rated only when type is 5; otherwise the QTc and QRS ratings
                // run instead.
                if (sdnn > 0) {
                    tvEcgLoad.setText(sdnn + "");
                    tvEcgLoadRight.setText("ms");
                }

                // SDNN bands: 1–101 is 偏低, above 180 is 偏高, 102–180 is 正常; e.g. sdnn 150 is normal
                // and hides the icon, while sdnn 200 shows report_icon01 in the warning colour.
                if (sdnn > 0 && sdnn < 102) {
                    tvEcgLoadBottom.setText("偏低");
                    tvEcgLoad.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgLoadRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgLoad.setVisibility(View.VISIBLE);
                    ivEcgLoad.setBackgroundResource(R.mipmap.measure_icon0001);
                } else if (sdnn > 180) {
                    tvEcgLoadBottom.setText("偏高");
                    tvEcgLoad.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgLoadRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgLoad.setVisibility(View.VISIBLE);
                    ivEcgLoad.setBackgroundResource(R.mipmap.report_icon01);
                } else if (sdnn >= 102 && sdnn <= 180) {
                    tvEcgLoadBottom.setText("正常");
                    tvEcgLoad.setTextColor(getResources().getColor(R.color.report_n));
                    tvEcgLoadRight.setTextColor(getResources().getColor(R.color.report_n));
                    ivEcgLoad.setVisibility(View.GONE);
                }

            } else {
                /*QTC内容*/  // <320 偏低   320-440 正常   >440 偏高
                if (qtc < 320 && qtc > 0) {
                    // QTc bands: 1–319 low, 320–440 normal, above 440 high; e.g. 450 shows
                    // report_icon01 in the warning colour.
                    tvEcgCenter.setText("偏低");
                    tvEcgQtc.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgQtcRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgQtc.setVisibility(View.VISIBLE);
                    ivEcgQtc.setBackgroundResource(R.mipmap.measure_icon0001);
                } else if (qtc > 440) {
                    tvEcgCenter.setText("偏高");
                    tvEcgQtc.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgQtcRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgQtc.setVisibility(View.VISIBLE);
                    ivEcgQtc.setBackgroundResource(R.mipmap.report_icon01);
                } else if (qtc >= 320 && qtc <= 440) {
                    tvEcgCenter.setText("正常");
                    tvEcgQtc.setTextColor(getResources().getColor(R.color.report_n));
                    tvEcgQtcRight.setTextColor(getResources().getColor(R.color.report_n));
                    ivEcgQtc.setVisibility(View.GONE);
                }


                /*QRS内容*/
                if (qrs < 60 && qrs > 0) {
                    // QRS uses the same bands as heart rate: 1–59 low, 60–100 normal, above 100
                    // high; e.g. qrs 90 is normal and hides the icon.
                    tvEcgBottom.setText("偏低");
                    tvEcgQrs.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgQrsRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgQrs.setVisibility(View.VISIBLE);
                    ivEcgQrs.setBackgroundResource(R.mipmap.measure_icon0001);
                } else if (qrs > 100) {
                    tvEcgBottom.setText("偏高");
                    tvEcgQrs.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgQrsRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgQrs.setVisibility(View.VISIBLE);
                    ivEcgQrs.setBackgroundResource(R.mipmap.report_icon01);
                } else if (qrs >= 60 && qrs <= 100) {
                    tvEcgBottom.setText("正常");
                    tvEcgQrs.setTextColor(getResources().getColor(R.color.report_n));
                    tvEcgQrsRight.setTextColor(getResources().getColor(R.color.report_n));
                    ivEcgQrs.setVisibility(View.GONE);
                }
            }

            llNetworkBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btnReportService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*报告 咨询*/
                    Intent intent = new Intent();
                    intent.setClass(NetworkReportActivity.this, ConsultationReportActivity.class);
                    // Passes the report location under the key ConsultationReportActivity reads.
                    intent.putExtra(ConsultationUrl, fileReport);
                    startActivity(intent);
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These preference values are read at click time, so changes made after the
                    // screen opened are forwarded.
                    String patient_wallet_verify = PreferencesUtils.getString(patientWalletVerify);
                    String service_package = PreferencesUtils.getString(servicePackage);
                    String service_package_buy = PreferencesUtils.getString(servicePackageBuy);
                    String consultation_apply = PreferencesUtils.getString(consultationApply);

                    Intent intent = new Intent();
                    intent.putExtra(strBleType, type);
                    // patient_wallet_active is always sent as "1" rather than read from
                    // preferences.
                    intent.putExtra(patientWalletActive, "1");
                    intent.putExtra(patientWalletVerify, patient_wallet_verify);
                    intent.putExtra(servicePackage, service_package);
                    intent.putExtra(servicePackageBuy, service_package_buy);
                    intent.putExtra(consultationApply, consultation_apply);
                    intent.setClass(NetworkReportActivity.this, PreDoctorActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是不是 关注 人
     *
     * @return
     */
    private boolean isFriend() {
        // Comparing from the literal means any other stored value, including null, yields false.
        if ("friend".equals(PreferencesUtils.getString("sp_is_relation"))) {
            return true;
        } else
            return false;
    }

    /**
     * Created during field initialisation with no looper argument, so it is bound to the thread
     * that builds the activity; only what 1 is handled and other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Making the button visible here also overrides the GONE set in initData for a
                    // friend relation.
                    btnSubmit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Posts what 1 to mHandler instead of touching the button directly, so the visibility change
     * runs when the handler's looper delivers the message.
     */
    private void initPdfReport() {
        String pdfName = fileReport.substring(fileReport.lastIndexOf("/"));
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }
    /*-----------------------------------pdf展示--------------------------------*/
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void loadComplete(int nbPages) {
        // Confirms to the user that the whole document has been loaded.
        Toast.makeText(this, "加载完成", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
