/*
 * Shows the outcome of one ECG measurement and runs the remote-diagnosis flow behind it, all
 * through a chain of asynchronous network callbacks. After loading the endpoint config, it either
 * logs in directly or first registers, updates the profile and binds to an organization. It then
 * uploads the recorded ECG file, adds a record and stores the returned report. Next it posts the
 * raw heart data and the report to the app's own backend, and finally hands the parsed HR, QTc/QRS
 * or SDNN values to a Handler that fills the screen. Most steps start the next one only on
 * success, so the order is fixed, and later steps read what earlier ones left in configBean,
 * dataBean, doctorList and preferences such as torvovik_oid, torvovik_rid, torvovik_wallet_token
 * and torvovik_Report. A separate chain of wallet, service-package and consultation-apply calls
 * ends by finishing the screen once the apply call succeeds.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovik.device.TorvovikDevice;
import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;
import com.lidong.pdf.listener.OnDrawListener;
import com.lidong.pdf.listener.OnLoadCompleteListener;
import com.lidong.pdf.listener.OnPageChangeListener;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.TorvovikBean.TorvovikResult;
import com.selbelor.heartbeat.bean.TorvovikBean.Config;
import com.selbelor.heartbeat.bean.TorvovikBean.EcgReportBean;
import com.selbelor.heartbeat.bean.TorvovikBean.LoginResult;
import com.selbelor.heartbeat.bean.TorvovikBean.UploadResult;
import com.selbelor.heartbeat.bean.doctor.DoctorCode;
import com.selbelor.heartbeat.net.Torvovik.TorvovikHttpUtil;
import com.selbelor.heartbeat.net.Torvovik.MD5Utils;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RxSchedulers2;
import com.selbelor.heartbeat.net.post.RetrofitUtil2;
import com.selbelor.heartbeat.ui.activity.local.ConsultationReportActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.Base64;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ZLibUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose lifecycle hooks (getLayoutId, initViews, onDestroy) start and stop the whole
 * flow; it also implements the PDF view listeners, of which only loadComplete does anything.
 */
public class EcgPdfActivity extends BaseActivity implements OnPageChangeListener, OnDrawListener,
        OnLoadCompleteListener {
    private TorvovikDevice mTorvovikDevice;
    /**
     * Screen mode read from the extras under strBleType: 1 and 3 show the QTc/QRS panel and 5
     * shows the load (SDNN) panel. 5 also switches how parseJsonSecond reads the ext object and
     * what the handler displays. The value is also sent as the record type and forwarded to
     * PreDoctorActivity.
     */
    private int type;
    /**
     * Value of the sp_is_ai preference. "1" means login is followed straight by uploadFile; any
     * other value, null included, goes through register, login, modify, the doctor list and
     * binding before uploadFile.
     */
    private String ai;
    /**
     * Symptom value from the extras, sent unchanged as the condition field in addRecord; it may be
     * null when the extra is absent.
     */
    private String mSymptomNum;
    /**
     * 传过来的文件路径
     */
    private String mPdfPath;
    /**
     * Extra key under which the report button passes the report URL to ConsultationReportActivity.
     */
    private String ConsultationUrl = "consultationUrl";
    private TextView tvEcgPdfBack, tvEcgPdfTit, btnEcgReport;
    private ImageView ivEcgHeart, ivEcgQtc, ivEcgQrs, ivEcgLoad;
    private TextView tvEcgHeartRight, tvEcgHeart, tvEcgTop;
    private TextView tvEcgQtcRight, tvEcgQtc, tvEcgCenter;
    private TextView tvEcgQrsRight, tvEcgQrs, tvEcgBottom;
    private TextView tvEcgLoadRight, tvEcgLoad, tvEcgLoadBottom, btnEcgReportService;
    private LinearLayout llEcgPdfBack, llEcgPdfTop, llEcgQtcQrs, llEcgLoadDet, llEcgAi, llEcgDoctor;
    private WebView wvEcgPdf;
    private AsyncTask<Void, Void, Boolean> mTask;

    /**
     * Loading dialog created and shown by loadingDialog before any request. It is dismissed by the
     * handler once the report is shown, by getConfig on a null body or failure, and by onDestroy;
     * on other failures it stays up until one of these runs.
     */
    private Dialog mDialog;
    private String TAG = "EcgPdfActivity";
    private String title = "提交报告";
    /**
     * Keys of the intent extras read in initData; the strings are key names, not data. strBleType
     * is reused as the key when passing type on to PreDoctorActivity.
     */
    private String strBleType = "BleDetection";
    private String mSymptom = "Symptom";
    private String startHeartTime = "startHeartTime";
    private String endHeartTIME = "endHeartTIME";
    // 实际数据
    private String ecgHeartData = "ecgHeartData";
    /**
     * Extras forwarded unchanged to uploadHeartData as the start time, end time and heart data of
     * the measurement.
     */
    private String result,startTime,endTime;

    private String strBleDevice = "BleDevice";
    /**
     * Field names for the register, login and modify request maps. password is the key for the
     * password in both register and login.
     */
    private String account_key = "account_key";
    private String login_key = "login_key";
    private String password = "password";
    private String app_id = "app_id";
    private String first_name = "first_name";
    private String torvovik_sex = "sex";
    /**
     * Null until parseJsonConfig runs inside the config callback, and every later request reads
     * its endpoint URL from here, so no step can run before getConfig has returned. If the config
     * JSON lacks any one key, this object still exists but no URL has been set on it.
     */
    private Config configBean;
    /**
     * Preference key under which parseJsonConfig stores the record_get URL.
     */
    private String urlRceord = "urlRecord";
    // 会诊Key
    private String verdict = "",
            patientWalletActive = "patient_wallet_active",
            patientWalletVerify = "patient_wallet_verify",
            servicePackage = "service_package",
            servicePackageBuy = "service_package_buy",
            consultationApply = "consultation_apply",
            value = "?hospital_id=" + 1;

    /**
     * Rebuilt by parseJsonFirst after addRecord succeeds and filled further by the ext parsers.
     * The handler reads its numbers and the report button reads its file_report URL.
     */
    private EcgReportBean dataBean;

    /**
     * Organization entries appended by parseJsonDoctorCode; patientBindorg picks one of them at
     * random.
     */
    private ArrayList<DoctorCode> doctorList;

    // 展示诊断结果--- 心律失常监测/ 心电负荷监测
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, so initPdfReport may be called
        // from any callback thread and the views are still touched there. It reveals the AI and
        // doctor sections and fills the heart-rate row, then either the SDNN row (type 5) or the
        // QTc and QRS rows.
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled; initPdfReport is the only sender shown.
            if (msg.what == 1) {

                // mDialog was assigned in loadingDialog before any request began, so it is set by
                // the time this message arrives.
                mDialog.dismiss();
                llEcgAi.setVisibility(View.VISIBLE);
                llEcgDoctor.setVisibility(View.VISIBLE);

                // A value of zero or below means the metric is absent. Its number, unit, colour
                // and icon then keep whatever the layout had, because every branch below requires
                // a positive value.
                int hrData = dataBean.getHr();
                int qtc = dataBean.getQtc();
                int qrs = dataBean.getQrs();
                int sdnn = dataBean.getSdnn();
                // 心率
                if (hrData > 0) {
                    // The number is written as text with its unit only when positive, for example
                    // 72 becomes "72" followed by "bpm".
                    tvEcgHeart.setText("" + hrData);
                    tvEcgHeartRight.setText("bpm");
                }

                // 设置上方"平均心率"对应颜色
                if (hrData < 60 && hrData > 0) {
                    // Heart-rate bands: 1 to 59 is low, 60 to 100 normal and above 100 high. For
                    // example, 55 shows the low label with the warning colour and icon, 100 is
                    // normal and hides the icon, and 101 is high.
                    tvEcgTop.setText("偏低");
                    tvEcgHeart.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgHeartRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgHeart.setVisibility(View.VISIBLE);
                    ivEcgHeart.setBackgroundResource(R.mipmap.measure_icon0001);

                } else if (hrData > 100) {
                    tvEcgTop.setText("偏高");
                    tvEcgHeart.setTextColor(getResources().getColor(R.color.ecg_height));
                    tvEcgHeartRight.setTextColor(getResources().getColor(R.color.ecg_height));
                    ivEcgHeart.setVisibility(View.VISIBLE);
                    ivEcgHeart.setBackgroundResource(R.mipmap.report_icon01);

                } else if (hrData >= 60 && hrData <= 100) {
                    tvEcgTop.setText("正常");
                    tvEcgHeart.setTextColor(getResources().getColor(R.color.report_n));
                    tvEcgHeartRight.setTextColor(getResources().getColor(R.color.report_n));
                    ivEcgHeart.setVisibility(View.GONE);
                }

                // Type 5 results carry SDNN and no QTc/QRS, matching the panel chosen in initData;
                // every other type shows QTc and QRS.
                if (type == 5) {
                    // SDNN
                    if (sdnn > 0) {
                        // Set only for positive SDNN, shown in milliseconds.
                        tvEcgLoad.setText("" + sdnn);
                        tvEcgLoadRight.setText("ms");
                    }
                    // SDNN
                    if (sdnn > 0 && sdnn < 102) {
                        // SDNN bands: 1 to 101 is low, 102 to 180 normal and above 180 high; for
                        // example, 150 shows normal and hides the icon.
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
                    // QTC
                    if (qtc > 0) {
                        // QTc and QRS get their number and unit only when positive, so a failed
                        // ext parse that left them at zero shows nothing new.
                        tvEcgQtc.setText("" + qtc);
                        tvEcgQtcRight.setText("ms");
                    }
                    // QRS
                    if (qrs > 0) {
                        tvEcgQrs.setText("" + qrs);
                        tvEcgQrsRight.setText("ms");
                    }

                    // QTC ---上
                    if (qtc < 320 && qtc > 0) {
                        // QTc bands: 1 to 319 is low, 320 to 440 normal and above 440 high; for
                        // example, 450 shows the high label and icon.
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

                    // QRS ---下
                    if (qrs < 60 && qrs > 0) {
                        // QRS bands: 1 to 59 is low, 60 to 100 normal and above 100 high; for
                        // example, 90 is normal and hides the icon.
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
            }
        }
    };



    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_pdf;
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter is supplied to BaseActivity; this activity runs all of its requests itself.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Every view is looked up before initData runs, because initData sets texts, backgrounds
        // and listeners on them.
        llEcgPdfTop = (LinearLayout) findViewById(R.id.ll_ecg_pdf_top);
        llEcgPdfBack = (LinearLayout) findViewById(R.id.ll_ecg_pdf_back);
        tvEcgPdfBack = (TextView) findViewById(R.id.tv_ecg_pdf_back);
        tvEcgPdfTit = (TextView) findViewById(R.id.tv_ecg_pdf_tit);
        btnEcgReport = (TextView) findViewById(R.id.btn_ecg_report_submit);
        ivEcgHeart = (ImageView) findViewById(R.id.iv_ecg_heart);
        ivEcgQtc = (ImageView) findViewById(R.id.iv_ecg_qtc);
        ivEcgQrs = (ImageView) findViewById(R.id.iv_ecg_qrs);
        ivEcgLoad = (ImageView) findViewById(R.id.iv_ecg_load);
        // 心跳
        tvEcgHeartRight = (TextView) findViewById(R.id.tv_ecg_heart_right);
        tvEcgHeart = (TextView) findViewById(R.id.tv_ecg_heart);
        tvEcgTop = (TextView) findViewById(R.id.tv_ecg_top);
        // QTC
        tvEcgQtcRight = (TextView) findViewById(R.id.tv_ecg_qtc_right);
        tvEcgQtc = (TextView) findViewById(R.id.tv_ecg_qtc);
        tvEcgCenter = (TextView) findViewById(R.id.tv_ecg_center);
        // QRS
        tvEcgQrsRight = (TextView) findViewById(R.id.tv_ecg_qrs_right);
        tvEcgQrs = (TextView) findViewById(R.id.tv_ecg_qrs);
        tvEcgBottom = (TextView) findViewById(R.id.tv_ecg_bottom);
        // 心电负荷
        tvEcgLoadRight = (TextView) findViewById(R.id.tv_ecg_load_right);
        tvEcgLoad = (TextView) findViewById(R.id.tv_ecg_load);
        tvEcgLoadBottom = (TextView) findViewById(R.id.tv_ecg_load_bottom);

        btnEcgReportService = (TextView) findViewById(R.id.btn_ecg_report_service);
        // 报告数据显示
        llEcgAi = (LinearLayout) findViewById(R.id.ll_ecg_ai);
        llEcgDoctor = (LinearLayout) findViewById(R.id.ll_ecg_doctor);
        // 心电负荷
        llEcgLoadDet = (LinearLayout) findViewById(R.id.ll_ecg_load_det);
        llEcgQtcQrs = (LinearLayout) findViewById(R.id.ll_ecg_qtc_qrs);

        initData();
    }

    /**
     * Reads the extras, styles the header for the screen type, wires the three click listeners,
     * then shows the loading dialog and starts the config request that begins the chain. Any
     * exception here is only printed, so a failure part-way leaves the later steps, including the
     * requests, undone.
     */
    private void initData() {
        try {
            /**
             * 心电报告
             */
            mPdfPath = BleDetectionActivity.mPdfPath;

            // 判断是哪个页面跳转过来的
            Bundle bundle = getIntent().getExtras();
            // getExtras() returns null when the intent has no extras. This call then throws, and
            // the catch skips everything after it, including the listeners and the network chain.
            type = bundle.getInt(strBleType);
            startTime = bundle.getString(startHeartTime);
            endTime = bundle.getString(endHeartTIME);
            result = bundle.getString(ecgHeartData);
            mSymptomNum = bundle.getString(mSymptom);

            // 判断是哪个页面跳转过来的
            if (type == 1) {
                // Types 1 and 3 differ only in header texts and background; any type other than 1,
                // 3 or 5 leaves the header and both panels as the layout defines them.
                tvEcgPdfBack.setText("心律失常监测");
                tvEcgPdfTit.setText("心律失常概览");
                llEcgPdfTop.setBackgroundResource(R.mipmap.text_bg002);
                // 展示信息选择
                llEcgQtcQrs.setVisibility(View.VISIBLE);
                llEcgLoadDet.setVisibility(View.GONE);
            } else if (type == 5) {
                tvEcgPdfBack.setText("心脏负荷监测");
                tvEcgPdfTit.setText("心脏负荷概览");
                llEcgPdfTop.setBackgroundResource(R.mipmap.text_bg001);
                // 展示信息选择
                llEcgQtcQrs.setVisibility(View.GONE);
                llEcgLoadDet.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                tvEcgPdfBack.setText("心肌缺血监测");
                tvEcgPdfTit.setText("心肌缺血概览");
                llEcgPdfTop.setBackgroundResource(R.mipmap.text_bg003);
                // 展示信息选择
                llEcgQtcQrs.setVisibility(View.VISIBLE);
                llEcgLoadDet.setVisibility(View.GONE);
            }

            // 其他样式
            setStatusBars();

            /**
             * 报告提交
             */
            btnEcgReport.setOnClickListener(new OnClickListener() {

                // Does nothing until configBean exists. It then passes the type and the five
                // wallet, package and consultation URLs to PreDoctorActivity, using the field
                // values as extra keys, and closes this screen.
                @Override
                public void onClick(View v) {
                    /**
                     * 贝莱斯提交报告
                     */
                    if (configBean == null) {
                        return;
                    }
                    String patient_wallet_active = configBean.getPatient_wallet_active();
                    String patient_wallet_verify = configBean.getPatient_wallet_verify();
                    String service_package = configBean.getService_package();
                    String service_package_buy = configBean.getService_package_buy();
                    String consultation_apply = configBean.getConsultation_apply();
                    Intent intent = new Intent();
                    intent.setClass(EcgPdfActivity.this, PreDoctorActivity.class);

                    intent.putExtra(strBleType, type);
                    intent.putExtra(patientWalletActive, patient_wallet_active);
                    intent.putExtra(patientWalletVerify, patient_wallet_verify);
                    intent.putExtra(servicePackage, service_package);
                    intent.putExtra(servicePackageBuy, service_package_buy);
                    intent.putExtra(consultationApply, consultation_apply);
                    startActivity(intent);
                    // Finishing here means going back from PreDoctorActivity does not return to
                    // this report.
                    EcgPdfActivity.this.finish();
                }
            });

            /**
             * 贝莱斯诊断报告
             */
            btnEcgReportService.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // file_report is only known after parseJsonFirst has handled the addRecord
                    // response.
                    String urlReport = dataBean.getFile_report();
                    Intent intent = new Intent();
                    intent.putExtra(ConsultationUrl, urlReport);
                    intent.setClass(EcgPdfActivity.this, ConsultationReportActivity.class);
                    startActivity(intent);
                }
            });

            // 退出逻辑
            llEcgPdfBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaving triggers onDestroy, which drops pending handler messages and the
                    // dialog.
                    EcgPdfActivity.this.finish();
                }
            });

            // Created before the requests start so that parseJsonDoctorCode always has a list to
            // append to.
            doctorList = new ArrayList<>();
            // Read once here; getConfig and login branch on it later.
            ai = PreferencesUtils.getString("sp_is_ai");
            // The order matters: the dialog exists before any callback may dismiss it, and the
            // library is initialised before getConfig builds its first request from it.
            loadingDialog();
            getTorvovikInit();
            getConfig();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only from API 23 on, where the light status bar flag exists, is the status bar made
     * translucent with dark icons; older versions keep the default bar.
     */
    protected void setStatusBars() {
        if (Build.VERSION.SDK_INT >= 23) {// android6.0以后可以对状态栏文字颜色和图标进行修改
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 状态栏字体设置为深色，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 为SDK23增加
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // Loading
    private void loadingDialog() {
        /**
         * 弹出框提示
         */
        mDialog = new Dialog(this);
        // The title feature must be requested before setContentView, or the dialog throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取掉默认标题
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
        mDialog.setContentView(contentView);
        // Taps outside the dialog do not close it.
        mDialog.setCanceledOnTouchOutside(false);
        // The transparent window background leaves only the inflated loading layout visible.
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops a queued report message from updating views after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mTask != null) {
            // mTask is cancelled only if it was assigned.
            mTask.cancel(true);
        }
    }

    // 显示报告结果
    private void initPdfReport() {
        // Sends what = 1 through mHandler rather than touching views directly, because
        // uploadReport's callbacks may not run on the handler's thread.
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    private void initPdf() {

    }

    private void doctor() {

    }

    @Override
    public void onPageChanged(int pageNo, int pageCount) {

    }

    @Override
    public void loadComplete(int numberOfPages) {
        // A short toast when the PDF view reports that all pages are loaded.
        Toast.makeText(this, "加载完成", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float currentWidth, float currentHeight, int displayedPage) {

    }

    private void getTorvovikInit() {
        // Sets the application id and base URL inside TorvovikHttp; getConfig and every later
        // request builder rely on this having run first.
        TorvovikHttp.init("YOUR_APP_ID", "http://cnapp.wecardio.com:808/", "");
    }

    /**
     * Fetches the endpoint config and, on a non-null body, parses it into configBean and starts
     * the account step. The worker thread only builds and enqueues the call; the response arrives
     * through Retrofit's callback.
     */
    private void getConfig() {
        try {

            // 查询后台接口
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 获取url
                    TorvovikRequest torvovikRequest = TorvovikHttp.getConfig();

                    // The URL and parameters are produced by TorvovikHttp and passed through the
                    // app's Retrofit API.
                    Call<TorvovikResult<Config>> call = TorvovikHttpUtil.getApi().getConfig(torvovikRequest.getUrl(), torvovikRequest.getParams());
                    call.enqueue(new Callback<TorvovikResult<Config>>() {
                        @Override
                        public void onResponse(Call<TorvovikResult<Config>> call, Response<TorvovikResult<Config>> response) {
                            // A null body ends the whole flow here, with the dialog dismissed so
                            // the screen stays usable.
                            if (response.body() == null) {
                                mDialog.dismiss();
                                return;
                            }
                            String result = response.body().toString();
                            Log.i(TAG, "torvovik getConfig:" + result);
                            // Keeps the typed entity in the static TorvovikHttpUtil.config, while
                            // parseJsonConfig builds this activity's configBean from the raw data
                            // string. All later steps use the latter.
                            TorvovikHttpUtil.config = response.body().getEntity(Config.class);

                            // 返回json解析
                            parseJsonConfig(response.body().getData());
                            // The stored phone number serves as the account, always paired with
                            // the same fixed password literal in both branches.
                            String phone = PreferencesUtils.getString("sp_userPhone");
                            // "1" logs in at once; any other ai value registers first, and
                            // register calls login itself.
                            if ("1".equals(ai)) {
                                // 登录uid
                                login(phone, "888888");
                            } else {
                                // 助手，先注册
                                register(phone, "888888");
                            }
                        }

                        @Override
                        public void onFailure(Call<TorvovikResult<Config>> call, Throwable t) {
                            // A failed config request ends the flow with the dialog dismissed.
                            t.printStackTrace();
                            mDialog.dismiss();
                        }
                    });
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取注册账户
     *
     * @param account
     * @param pwd
     */
    private void register(final String account, final String pwd) {
        // Registers the phone as an account with the fixed password sent as given, unlike login,
        // which sends its MD5. It calls login on success and also when the response code is
        // 200003.
        try {

            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
                return;

            // 注册点
            String pat_register = configBean.getPat_register();
            Log.i(TAG, "pat_register url:" + pat_register);
            Map<String, String> mapMap = new HashMap<>();
            mapMap.put(account_key, account);
            mapMap.put(password, pwd);
            mapMap.put(app_id, "YOUR_APP_ID");

            TorvovikRequest torvovikRequest = TorvovikHttp.getTorvovikRequest(pat_register, mapMap);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "torvovik register response");
                    // A null body stops here: login is never called and the dialog stays shown.
                    if (response.body() == null) return;
                    if (response.body().isSuccessful())
                    {
                        Log.e(TAG, "torvovik response body:" + response.body().toString());
                        login(account, "888888");
                    }

                    // A separate check rather than an else, so login is reached through either
                    // condition.
                    if (response.body().getCode() == 200003)
                    {
                        login(account, "888888");
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "exception t:" + t);
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, "register Exception:" + ex);
        }
    }

    /**
     * 注册登录获取
     *
     * @param account
     * @param pwd
     */
    private void login(String account, String pwd) {
        // Logs in with the account and the MD5 of the password. On success it registers the
        // session with TorvovikHttp, stores the oid, and continues with uploadFile ("1") or modify
        // (any other ai value). Empty account or password returns at once without a request.
        try {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd))
                return;

            String login_url = configBean.getPat_login();
            Map<String, String> mapMap = new HashMap<>();
            mapMap.put(login_key, account);
            mapMap.put(password, MD5Utils.MD5(pwd));
            mapMap.put(app_id, "YOUR_APP_ID");

            TorvovikRequest torvovikRequest = TorvovikHttp.getTorvovikRequest(login_url, mapMap);

            Call<TorvovikResult<LoginResult>> call = TorvovikHttpUtil.getApi().login(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult<LoginResult>>() {
                @Override
                public void onResponse(Call<TorvovikResult<LoginResult>> call, Response<TorvovikResult<LoginResult>> response) {
                    Log.i(TAG, "torvovik login response");
                    if (response.body() == null) return;
                    if (response.body().isSuccessful())
                    {
                        Log.i(TAG, "torvovik login success");
                        // 返回json解析
                        LoginResult loginResult = response.body().getEntity(LoginResult.class);
                        // The user id and token are handed to TorvovikHttp before any of the
                        // getSignedTorvovikRequest calls in the following steps.
                        TorvovikHttp.loginSuccess(loginResult.getUser().getId(), loginResult.getToken());
                        // Stores torvovik_oid, which getConsultationApply later sends.
                        parseJsonLogin(response.body().getData());

                        // 上传info数据信息  -- 用户姓名/性别
                        if ("1".equals(ai)) {
                            uploadFile();
                        } else {
                            modify();  // 助手数据
                        }
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult<LoginResult>> call, Throwable t) {
                    Log.e(TAG, "torvovik login failure, exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "login exception:" + ex);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void modify() {
        try {
            // 修改用户姓名/性别
            String pat_modify = configBean.getPat_modify();
            String name = PreferencesUtils.getString("sp_username");
            String sex = PreferencesUtils.getString("sp_userSex");
            String birth = PreferencesUtils.getString("sp_userBirth");
            birth.replace("-", "");
            // 名字截取: 姓/名
            String firstName = name.substring(0, 1);
            String lastName = name.substring(1, name.length());

            Log.i(TAG, "birth:"+birth);
            // Parses the birth date as yyyy-MM-dd and keeps the millisecond timestamp as text. A
            // 13-digit value cut to its first 10 digits equals whole seconds; a string shorter
            // than 10 characters makes substring throw.
            String age = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(birth).getTime());
            age = age.substring(0, 10);

            //选择男女设置
            if (sex.equals("1")){
                sex = "2";
            } else {
                sex = "1";
            }

            // The request carries first_name, second_name and sex; age is only logged.
            Map<String, String> map = new HashMap<>();
            map.put(first_name, firstName);
            map.put("second_name", lastName);
            // 性别修改
            map.put("sex", sex);

            Log.i(TAG, "sex:"+sex);
            Log.i(TAG, "age:"+age);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(pat_modify, map);

            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "torvovik addRecord response");
                    if (response.body() == null) return;
                    if (response.body().isSuccessful()) {
                        Log.i(TAG, "torvovik addRecord success");
                        Log.i(TAG, "torvovik addRecord body:" + response.body().getData());

                        // 获取机构医生列表
                        getJigouDoctor();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "torvovik addRecord failure, exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "modify exception:" + ex);
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // Reads the recorded ECG file fully into memory in 1024-byte chunks and passes it as one
        // request body. An IOException, for example a missing file, is printed and nothing is
        // uploaded.
        try {
            // 二进制数据，文件上传
            File file = new File(BleDetectionActivity.mEcgPath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            byte[] byteArray = bos.toByteArray();
            // The streams are closed only when reading completes; on an exception they are left to
            // the garbage collector.
            fis.close();
            bos.close();

            // The whole byte array becomes the raw body, with multipart/form-data as its declared
            // media type.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray);

            uploadFile(requestBody);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     * @param requestBody
     */
    private void uploadFile(final @NonNull RequestBody requestBody) {

        try {
            // The upload endpoint comes from configBean, and the request is signed using the
            // session set at login.
            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(configBean.getUpload_file());
            Call<TorvovikResult<UploadResult>> call = TorvovikHttpUtil.getApi().uploadFile(torvovikRequest.getUrl(), requestBody);
            call.enqueue(new Callback<TorvovikResult<UploadResult>>() {
                @Override
                public void onResponse(@NonNull Call<TorvovikResult<UploadResult>> call, @NonNull Response<TorvovikResult<UploadResult>> response) {
                    Log.i(TAG, "torvovik uploadFile response");
                    if (response.body() == null) return;
                    if (response.body().isSuccessful()) {
                        Log.i(TAG, "torvovik uploadFile success");

                        // 返回json解析
                        UploadResult fileNo = response.body().getEntity(UploadResult.class);

                        // file_no identifies the uploaded file in the record that addRecord
                        // creates.
                        addRecord(fileNo.getFile_no());
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult<UploadResult>> call, Throwable t) {
                    Log.e(TAG, "torvovik uploadFile failure, exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "upload file exception:" + ex);
        }
    }

    /**
     * 添加测试数据
     * @param fileNo
     */
    private void addRecord(String fileNo) {
        // Creates a record for the uploaded file. Its response data is the diagnosis JSON, which
        // is compressed into preferences and a local file, parsed into dataBean, and followed by
        // the upload of heart data to the app's own backend.
        try {
            TextUtils.isEmpty(fileNo);
            // 获取地址
            String add_record = configBean.getAdd_record();

            // 文件 测试时间 设备类型 症状
            Map<String, String> map = new HashMap<>();

            map.put("file_no", fileNo);
            // Seconds since the epoch, made by integer division; for example, 12345678 ms becomes
            // "12345".
            map.put("test_time", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("type", String.valueOf(type));
            // HashMap accepts a null value here when the symptom extra was absent.
            map.put("condition", mSymptomNum);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(add_record, map);

            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "torvovik addRecord response");
                    if (response.body() == null) return;
                    if (response.body().isSuccessful()) {
                        Log.i(TAG, "torvovik addRecord success");
                        Log.i(TAG, "torvovik addRecord body:" + response.body().getData());

                        String reportResult = response.body().getData();

                        // 本地字符串压缩编码
                        byte[] resultBty = reportResult.getBytes();
                        byte[] compressR = ZLibUtils.compress(resultBty);
                        String resultCompress = Base64.encode(compressR);

                        // 结果存储，并提交服务器
                        PreferencesUtils.putString("torvovik_Report", resultCompress);
                        writeHeartDataFile(resultCompress);
                        // 心率判断用
                        parseJsonFirst(reportResult);
                        // 上传心率到服务端接口
                        uploadHeartData();

                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "torvovik addRecord failure, exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "add records exception:" + ex);
        }
    }

    /**
     * 获取钱包
     */
    private void getWallet() {
        // First step of the wallet chain: wallet, history, activation, verification, package list,
        // package purchase, then consultation apply. Each step needs response code 0 before the
        // next one starts.
        try {
            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(configBean.getPatient_wallet());
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get wallet body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;

                    // This API signals success with code 0, whereas the steps above use
                    // isSuccessful().
                    if (response.body().getCode() == 0) {
                        getWalletHistory();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get wallet onFailure exception:" + t);
                }
            });


        } catch (Exception ex) {
            Log.e(TAG, "get wallet exception:" + ex);
        }
    }

    /**
     * 获取钱包历史
     */
    private void getWalletHistory() {
        try {
            // 获取钱包历史
            String patient_wallet_history = configBean.getPatient_wallet_history();
            // Integer query values, sent through the getInt API method rather than the
            // string-parameter get.
            Map<String, Integer> mapWalletHistory = new HashMap<>();
            mapWalletHistory.put("id", 0);
            mapWalletHistory.put("size", 1);
            mapWalletHistory.put("style", 0);
            mapWalletHistory.put("index", 1);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(patient_wallet_history);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().getInt(torvovikRequest.getUrl(), mapWalletHistory);
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get walletHistory body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get walletHistory msg:" + response.message());
                    if (response.body().getCode() == 0) {
                        getWalletActive();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {

                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "get wallet exception:" + ex);
        }
    }

    /**
     * 设置钱包激活
     */
    private void getWalletActive() {
        try {
            String patient_wallet_active = configBean.getPatient_wallet_active();
            Map<String, String> map = new HashMap<>();

            // Activation sends the same fixed password literal in plain form under the key
            // "password".
            String password = "888888";
            map.put("password", password);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(patient_wallet_active, map);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get walletActive body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get walletActive body code:" + response.body().getCode());
                    if (response.body().getCode() == 0) {
                        Log.i(TAG, "get wallet active success");
                        getWalletVerify();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get wallet active onFailure exception:" + t);
                }
            });


        } catch (Exception ex) {
            Log.e(TAG, "get wallet active exception:" + ex);
        }
    }

    /**
     * 钱包认证--获取token
     */
    private void getWalletVerify() {
        try {
            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(configBean.getPatient_wallet_verify());
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get walletVerify body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if (response.body().getCode() == 0) {
                        // token
                        parseJsonWallet(response.body().getData());
                        // 套餐包信息
                        getServicePackage();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get walletVerify onFailure exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "get walletVerify exception:" + ex);
        }
    }

    /**
     * 获取服务包
     */
    private void getServicePackage() {
        try {
            String servicePackage = configBean.getService_package();
            Map<String, String> mapServicePackage = new HashMap<>();

            String size = "1";
            // Asks for a single package.
            mapServicePackage.put("size", String.valueOf(size));

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(servicePackage, mapServicePackage);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get ServicePackage body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get ServicePackage body data:" + String.valueOf(response.body().getData()));
                    if (response.body().getCode() == 0) {
                        getServicePackageBuy();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get ServicePackage onFailure exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "getServicePackage exception:" + ex);
        }
    }

    /**
     * 购买servicePackageBuy
     */
    private void getServicePackageBuy() {
        try {
            String servicePackageBuy = configBean.getService_package_buy();
            Map<String, String> mapServicePackage = new HashMap<>();

            String walletPass = "888888";

            // 获取token
            String token = PreferencesUtils.getString("torvovik_wallet_token");
            // mass is MD5 applied to the MD5 of the wallet password joined with the verify token,
            // so it changes whenever a new token is stored.
            String MD5pw = MD5Utils.MD5(MD5Utils.MD5(walletPass) + token);


            // Fixed package id sent with every purchase.
            mapServicePackage.put("package_id", String.valueOf(10069));
            mapServicePackage.put("mass", MD5pw);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(servicePackageBuy, mapServicePackage);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get ServicePackageBuy body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if (response.body().getCode() == 0) {
                        // 进入会诊申请
                        getConsultationApply();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get ServicePackageBuy onFailure exception:" + t);
                    // A network failure still moves on to the consultation apply, unlike the other
                    // steps in the chain.
                    getConsultationApply();
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "getServicePackageBuy exception:" + ex);
        }
    }

    /**
     * 获取机构类型
     */
    private void getOrganizationType() {
        try {
            // Queries organization types for the current type with size 1; code 0 leads to the
            // consultation apply.
            String organizationType = configBean.getOrganization_type();
            Map<String, String> mapServicePackage = new HashMap<>();

            String size = "1";
            mapServicePackage.put("type", String.valueOf(type));
            mapServicePackage.put("size", String.valueOf(size));

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(organizationType, mapServicePackage);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get organization_type body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get organization_type body:" + String.valueOf(response.body().getData()));
                    if (response.body().getCode() == 0) {
                        // 进入会诊申请
                        getConsultationApply();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get organization_type onFailure exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "get organizationType exception:" + ex);
        }
    }

    /**
     * 会诊申请
     */
    private void getConsultationApply() {
        try {
            // Applies for a consultation on the record and closes the screen with a toast when the
            // code is 0.
            String consultationApply = configBean.getConsultation_apply();
            Map<String, String> mapServicePackage = new HashMap<>();
            // 申请会诊需要参数
            String walletPass = "888888";

            // 获取token
            String wallet_token = PreferencesUtils.getString("torvovik_wallet_token");
            // oid comes from parseJsonLogin and rid from parseJsonFirst. If those steps never ran,
            // the values are whatever the preferences return for missing keys.
            String oid = PreferencesUtils.getString("torvovik_oid");
            String rid = PreferencesUtils.getString("torvovik_rid");

            String MD5pw = MD5Utils.MD5(walletPass);
            // The same two-stage hash as in getServicePackageBuy, built from the password digest
            // and the stored wallet token.
            String MD_wallet = MD5Utils.MD5(MD5pw + wallet_token);

            mapServicePackage.put("oid", oid);
            mapServicePackage.put("rid", rid);
            mapServicePackage.put("mass", MD_wallet);
            // verdict is the empty string set at its declaration.
            mapServicePackage.put("verdict", verdict);

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(consultationApply, mapServicePackage);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get ConsultationApply body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if (response.body().getCode() == 0) {
                        // 提交报告成功
                        Toast.makeText(EcgPdfActivity.this, "请求会诊成功", Toast.LENGTH_SHORT).show();
                        // Finishing after success ends the screen without showing the report
                        // values.
                        EcgPdfActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "getConsultationApply onFailure exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "getConsultationApply exception:" + ex);
        }
    }

    /**
     * 将原始心率数据上传到服务端
     */
    private void uploadHeartData() {
        try {
            // Uses the app's own backend through RetrofitUtil2, authenticated by the "token"
            // preference, and sends the extras read in initData unchanged.
            String token = PreferencesUtils.getString("token");
            RetrofitUtil2.getInstance().getApi().uploadHeartData(token, startTime, endTime, result, type)
                    .compose(RxSchedulers2.<BaseResultBean>compose())
                    .subscribe(new NetObserver<BaseResultBean>() {
                        @Override
                        public void onSuccess(BaseResultBean response) {
                            Log.i(TAG, "uploadHeartData response:" + response);
                            Log.i(TAG, "uploadHeartData response code:" + response.getCode());
                            Log.i(TAG, "uploadHeartData response msg:" + response.getMsg());
                            Log.i(TAG, "uploadHeartData response data.heart_id:" + response.getData().getHeart_id());
                            Log.i(TAG, "uploadHeartData response data.heart_data:" + response.getData().getHeart_date());

                            // This backend reports success as code 1; heart_id and heart_date from
                            // its data tie the report upload to this heart record.
                            if (response.getCode()==1) {
                                uploadReport(response.getData().getHeart_id(), response.getData().getHeart_date());
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            Log.e(TAG, "uploadHeartData onFail:" + msg);
                        }
                    });
        }catch (Exception ex) {
            Log.e(TAG, "uploadHeartData exception:" + ex);
        }
    }

    /**
     * 将诊断数据上传到服务端
     */
    private void uploadReport(String heart_id,String heart_date) {
        try {
            // Sends the compressed report stored by addRecord, together with the heart id and
            // date, to the app's own backend.
            String token = PreferencesUtils.getString("token");
            String report = PreferencesUtils.getString("torvovik_Report");
            Log.i(TAG, "heart_id:"+heart_id);
            Log.i(TAG, "report:"+report);

            RetrofitUtil2.getInstance().getApi().borReport(token, heart_id, heart_date, report)
                    .compose(RxSchedulers2.<BaseResultBean>compose())
                    .subscribe(new NetObserver<BaseResultBean>() {
                @Override
                public void onSuccess(BaseResultBean response) {
                    Log.i(TAG, "uploadReport response code:" + response.getCode());
                    Log.i(TAG, "uploadReport response msg:" + response.getMsg());
                    Log.i(TAG, "uploadReport response data:" + response.getData());

                    // On success, the report is shown only for code 1.
                    if (1 == response.getCode()) {
                        // 展示报告结果
                        Log.i(TAG, "upload report success");
                        initPdfReport();
                    }
                }

                @Override
                public void onFail(String msg) {
                    Log.e(TAG, "uploadReport msg:" + msg);
                    // 展示报告结果
                    initPdfReport();
                }
            });
        }catch (Exception ex) {
            Log.e(TAG, "uploadReport exception:" + ex);
        }
    }

    /**
     * 机构列表展示
     */
    private void getJigouList() {
        // Fetches the organization list from the app's backend; code 1 leads to patientBindorg.
        try {
            String token = PreferencesUtils.getString("token");

            RetrofitUtil2.getInstance().getApi().getJigouList(token)
                    .compose(RxSchedulers2.<BaseResultBean>compose())
                    .subscribe(new NetObserver<BaseResultBean>() {
                @Override
                public void onSuccess(BaseResultBean response) {
                    Log.i(TAG, "getJigouList response:" + response);
                    Log.i(TAG, "getJigouList response code:" + response.getCode());
                    Log.i(TAG, "getJigouList response msg:" + response.getMsg());
                    Log.i(TAG, "getJigouList response data:" + response.getData());

                    if (response.getCode() == 1) {
                        patientBindorg();
                    }
                }

                @Override
                public void onFail(String msg) {
                    Log.e(TAG, "getJigouList onFail:" + msg);
                }
            });
        }catch (Exception ex) {
            Log.e(TAG, "getJigouList exception:" + ex);
        }
    }

    /**
     * 医生列表展示
     */
    private void getJigouDoctor() {
        try {
            String token = PreferencesUtils.getString("token");
            // A new OkHttpClient is built for each call. The callback runs on OkHttp's own thread,
            // which is why patientBindorg is reached from a background thread here.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.addHeader("token", token);
            // value adds the fixed hospital_id query parameter to the list URL.
            String url = "https://api.example/v1/zhuzhi/lists" + value;
            client.newCall(builder.get().url(url).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Log.e(TAG, "getJigouDoctor onFailure:" + e);
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) {
                    try {
                        // string() consumes the body, so it is read once and parsed from this
                        // copy.
                        String resultDoctor = response.body().string();
                        Log.i(TAG, "onResponse body:" + resultDoctor);

                        // Appends the returned entries to doctorList before returning the code, so
                        // the list is filled by the time patientBindorg reads it.
                        int code = parseJsonDoctorCode(resultDoctor);
                        if (code ==1) {
                            Log.i(TAG, "getJigouDoctor success");
                            patientBindorg();
                        }

                    } catch (Exception e)
                    {
                        Log.e(TAG, "getJigouDoctor onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "getJigouDoctor exception:" + ex);
        }
    }

    /**
     * 绑定机构
     */
    private void patientBindorg() {
        try {
            // Binds the patient to a randomly chosen organization code from doctorList, then
            // starts uploadFile when the code is 0.
            String patientBindorg = configBean.getPatient_bindorg();
            // 随机选择机构绑定码
            Random random = new Random();
            // nextInt is bounded by the list size; for example, with three entries the index is 0,
            // 1 or 2. An empty list makes nextInt throw IllegalArgumentException, which the catch
            // logs, and no binding request is sent.
            int index = random.nextInt(doctorList.size());
            String bdCode = doctorList.get(index).getBdCode();
            Log.i(TAG, "bdCode:" + bdCode);

            Map<String, String> mapServicePackage = new HashMap<>();

            mapServicePackage.put("cstr", bdCode);
            // The chosen code goes out as cstr with type fixed to 1.
            mapServicePackage.put("type", String.valueOf(1));

            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(patientBindorg, mapServicePackage);
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl(), torvovikRequest.getParams());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get patient_bindorg body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get patient_bindorg body:" + String.valueOf(response.body().getData()));
                    if (response.body().getCode() == 0) {
                        // The non-"1" path joins the "1" path here, and both continue with the
                        // same upload, record and report steps.
                        uploadFile();
                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get patientBindorg onFailure exception:" + t);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "get patientBindorg exception:" + ex);
        }
    }

    // 绑定就进去会诊
    private void patientConsultation() {
        try {
            // Requests the consultation endpoint and only logs the reply.
            TorvovikRequest torvovikRequest = TorvovikHttp.getSignedTorvovikRequest(configBean.getPatient_consultation());
            Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(torvovikRequest.getUrl());
            call.enqueue(new Callback<TorvovikResult>() {
                @Override
                public void onResponse(Call<TorvovikResult> call, Response<TorvovikResult> response) {
                    Log.i(TAG, "get patient_consultation body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get patient_consultation body:" + String.valueOf(response.body().getData()));
                    if (response.body().getCode() == 0) {

                    }
                }

                @Override
                public void onFailure(Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get patientConsultation onFailure exception:" + t);
                }
            });


        } catch (Exception ex) {
            Log.e(TAG, "get patientConsultation exception:" + ex);
        }
    }

    /**
     * 解析--- 返回诊断信息Json
     * 心率，QTC，QRS，硬件数据，AI诊断建议(ext里面信息)
     * @param str
     */
    private void parseJsonFirst(String str) {
        // Fills a fresh dataBean from the record response. id, file_url, file_report and HR are
        // required; ext is handed to parseJsonSecond. A missing key throws JSONException, which is
        // printed, leaving the bean with only the fields set before the failure.
        try {
            dataBean = new EcgReportBean();
            JSONObject object = new JSONObject(str);
            int id = object.getInt("id");
            String fileUrl = object.getString("file_url");
            String files = object.getString("file_report");
            int heart = object.getInt("HR");
            String ext = object.getString("ext");
            Log.i(TAG, "id:"+id);
            Log.i(TAG, "file_url:"+fileUrl);
            Log.i(TAG, "file_report:"+files);
            Log.i(TAG, "HR:"+heart);

            //返回数据填充
            PreferencesUtils.putString("torvovik_rid", String.valueOf(id));
            dataBean.setId(id);
            dataBean.setFile_url(fileUrl);
            dataBean.setFile_report(files);
            dataBean.setHr(heart);

            // getString returns a nested object or array as its JSON text, which parseJsonSecond
            // then takes apart.
            parseJsonSecond(ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回的ext信息
     * @param str
     */
    private void parseJsonSecond(String str) {
        // Reads the ext text in two ways. For type 5 it is parsed as JSON for stop_light and the
        // hrv object. For other types the brackets are stripped and the text is cut just before
        // the QTc key so that parseJsonQtcQrs can read it. Exceptions are printed and leave
        // dataBean without these values.
        try {
            String repMe4 = "";
            String fin;
            int stop_light;

            if (type != 5) {
                // Removes every square bracket, so single-element arrays become plain values; for
                // example "HR":[120] becomes "HR":120.
                repMe4 = str.replaceAll("\\[", "");
                repMe4 = repMe4.replaceAll("]", "");
                // The first 'H' is taken to start the HR key, and everything before it is dropped.
                int stringEndHR = repMe4.indexOf('H');
                // 解析QTC和QRS值
                repMe4 = "{" + repMe4.substring(stringEndHR + 8, repMe4.length());
                parseJsonQtcQrs(repMe4);

            } else {
                Log.e(TAG, str);
                // For type 5 the ext text is expected to be a JSON object holding stop_light and
                // hrv.
                JSONObject object = new JSONObject(str);
                stop_light = object.getInt("stop_light");
                dataBean.setStopLight(stop_light);

                // hrv: sdnn / findings
                String hrv;
                if (type == 5) {
                    // hrv comes back as JSON text and is parsed again by parseJsonSdnn.
                    hrv = object.getString("hrv");
                    parseJsonSdnn(hrv);
                } else {
                    fin = object.getString("findings");
                    Log.i(TAG, "findings:"+fin);
                    Log.i(TAG, "stop_light:"+stop_light);

                    dataBean.setFindings(fin);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回第二层信息(QTC,QRS)
     * @param str
     */
    private void parseJsonQtcQrs(String str) {
        try {
            // Both QTC and QRS are required; if either is missing, neither is stored.
            JSONObject object = new JSONObject(str);
            int qtc = object.getInt("QTC");
            int qrs = object.getInt("QRS");
            Log.e(TAG, "QTC:"+qtc);
            Log.e(TAG, "QRS:"+qrs);

            dataBean.setQtc(qtc);
            dataBean.setQrs(qrs);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回"hrv"第二层信息(sdnn)
     * @param str
     */
    private void parseJsonSdnn(String str){
        try {
            // Only sdnn is taken from the hrv object.
            JSONObject object = new JSONObject(str);
            int sdnn = object.getInt("sdnn");
            Log.e(TAG, "sdnn:"+sdnn );

            dataBean.setSdnn(sdnn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回config信息Json
     * @param str
     */
    private void parseJsonConfig(String str) {
        // Builds configBean from the config data. Every key read below is required, and all are
        // read before any setter, so one missing key leaves configBean created but with no URL
        // set; the exception is only logged.
        try {
            // Created first, so configBean is non-null even when parsing fails; the submit button
            // only checks for null.
            configBean = new Config();
            JSONObject object = new JSONObject(str);
            String patient_register = object.getString("patient_register");
            String patient_login = object.getString("patient_login");
            String patient_face = object.getString("patient_face");
            String patient_modify = object.getString("patient_modify");
            String file_upload = object.getString("file_upload");
            String record_add = object.getString("record_add");
            String record_get = object.getString("record_get");
            String patient_wallet = object.getString("patient_wallet");
            String patient_wallet_history = object.getString("patient_wallet_history");
            String patient_wallet_active = object.getString("patient_wallet_active");
            String patient_wallet_verify = object.getString("patient_wallet_verify");
            String organization_type = object.getString("organization_type");
            String patient_pay_order = object.getString("patient_pay_order");
            String consultation_apply = object.getString("consultation_apply");
            String patient_consultation = object.getString("patient_consultation");
            String service_package = object.getString("service_package");
            String service_package_buy = object.getString("service_package_buy");
            String patient_bindorg = object.getString("patient_bindorg");

            Log.i(TAG, "patient_register:" + patient_register);
            Log.i(TAG, "patient_login:" + patient_login);
            Log.i(TAG, "patient_face:" + patient_face);
            Log.i(TAG, "patient_modify:" + patient_modify);
            Log.i(TAG, "file_upload:" + file_upload);
            Log.i(TAG, "record_add:" + record_add);
            Log.i(TAG, "record_get:" + record_get);
            Log.i(TAG, "patient_wallet:" + patient_wallet);
            Log.i(TAG, "patient_wallet_history:" + patient_wallet_history);
            Log.i(TAG, "patient_wallet_active:" + patient_wallet_active);
            Log.i(TAG, "patient_wallet_verify:" + patient_wallet_verify);
            Log.i(TAG, "organization_type:" + organization_type);
            Log.i(TAG, "consultation_apply:" + consultation_apply);
            Log.i(TAG, "patient_consultation:" + patient_consultation);
            Log.i(TAG, "patient_bindorg:" + patient_bindorg);
            Log.i(TAG, "service_package:" + service_package);
            Log.i(TAG, "service_package_buy:" + service_package_buy);

            // record_get is also stored in preferences under the urlRecord key, so it outlives
            // this screen.
            PreferencesUtils.putString(urlRceord, record_get);
            //str信息填充
            configBean.setPat_register(patient_register);
            configBean.setPat_login(patient_login);
            configBean.setPat_face(patient_face);
            configBean.setPat_modify(patient_modify);
            configBean.setUpload_file(file_upload);
            configBean.setAdd_record(record_add);
            configBean.setGet_record(record_get);
            configBean.setPatient_wallet(patient_wallet);
            configBean.setPatient_wallet_history(patient_wallet_history);
            configBean.setPatient_wallet_active(patient_wallet_active);
            configBean.setPatient_wallet_verify(patient_wallet_verify);
            configBean.setOrganization_type(organization_type);
            configBean.setPatient_pay_order(patient_pay_order);
            configBean.setConsultation_apply(consultation_apply);
            configBean.setService_package(service_package);
            configBean.setService_package_buy(service_package_buy);

            configBean.setPatient_bindorg(patient_bindorg);
        } catch (Exception e) {
            Log.e(TAG, "parseJsonConfig exception:"+e);
        }
    }

    /**
     * 返回登录信息
     * @param str
     * @return
     */
    private boolean parseJsonLogin(String str) {
        try {
            JSONObject object = new JSONObject(str);
            // 当前 user 信息
            String user = object.getString("user");
            // The user object is read as text and parsed again to get oid and first_name.
            JSONObject user_object = new JSONObject(user);

            String oid = user_object.getString("oid");
            String name = user_object.getString("first_name");
            // 登录成功
            Log.i(TAG, "user name:" + name);
            Log.i(TAG, "user oid:" + oid);
            // Stored before the name check, so any successful parse saves the oid.
            PreferencesUtils.putString("torvovik_oid", oid);

            // Returns true only for an empty first_name, and false otherwise or on any parse
            // error.
            if (name.equals("")) {
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "parseJsonLogin exception:" + ex);
            return false;
        }
        return false;
    }

    /**
     * 返回钱包信息
     * @param str
     */
    private void parseJsonWallet(String str) {
        try {
            JSONObject object = new JSONObject(str);

            // The wallet token is stored in preferences, not a field, so the purchase and apply
            // steps can read it later.
            String token = object.getString("token");

            // token存储
            PreferencesUtils.putString("torvovik_wallet_token", token);

        } catch (Exception e) {
            Log.e(TAG, "parseJsonWallet exception:" + e);
        }
    }

    /**
     * 返回医生列表
     * @param str
     */
    private int parseJsonDoctorCode(String str) {
        // Parses code, msg and the data array, appending one DoctorCode per element with its id
        // and bd_code. It returns the code, or 0 when any part fails; entries added before a
        // failure stay in the list.
        try {
            JSONObject object = new JSONObject(str);

            int code = object.getInt("code");
            String msg = object.getString("msg");
            Log.i(TAG, "code:" + code);
            Log.i(TAG, "msg:" + msg);

            JSONArray array = object.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                DoctorCode doctor = new DoctorCode();
                JSONObject object_data = array.getJSONObject(i);
                String id = object_data.getString("id");
                String bdCode = object_data.getString("bd_code");
                Log.i(TAG, "doctor id:" + id);
                Log.i(TAG, "doctor bd_code:" + bdCode);

                doctor.setId(id);
                doctor.setBdCode(bdCode);
                // Entries are appended, never cleared, so a second call adds duplicates.
                doctorList.add(doctor);
            }
            return code;
        } catch (Exception e) {
            Log.e(TAG, "parseJsonDoctorCode exception:" + e);
        }
            return 0;
    }

    /**
     * 获取项目名称
     * @param str
     * @return
     */
    private String getSigend(String str) {
        // Returns str joined to an empty string, so a null argument becomes the text "null";
        // reading configBean first throws when it is unset.
        configBean.getUserId();
        return "" + str;
    }


    /**
     * 写入报告数据文件reportTest.txt
     * @param str
     */
    private void writeHeartDataFile(String str) {
        // Writes the Base64 report text to reportTest.txt in the app's private files directory,
        // replacing any earlier content. Errors are printed and leave no partial guarantee about
        // the file.
        try {
            ByteArrayInputStream ins = new ByteArrayInputStream(str.getBytes());

            // 创建文件路径,命名为reportTest.txt
            File file = new File(getFilesDir(), "reportTest.txt");
            FileOutputStream os = new FileOutputStream(file);

            Log.i(TAG, "Ecg file test path:" + file.getPath());

            // 写文件
            int byteCount = 0;
            // Copies one byte per read call until the in-memory stream returns -1 at its end.
            while ((byteCount = ins.read()) != -1) {
                os.write(byteCount);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
