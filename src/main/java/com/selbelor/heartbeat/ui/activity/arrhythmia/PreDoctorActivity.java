/*
 * Shows a page where a user asks for a remote doctor reading of a heart report, styled by the
 * measurement type in the intent. On start it fetches the user's bought packages with OkHttp and
 * parses them on the worker thread. It then posts message 2 to mHandler, so setView sets isBuy and
 * the page look. When isBuy is true, the doctor button opens a loading dialog and runs a chain of
 * signed calls: wallet active (skipped when the stored buy flag is "1"), wallet verify, service
 * package, package buy, consultation apply. Each step starts the next from its callback. The last
 * posts message 1 to show the success dialog.
 */
package com.selbelor.heartbeat.ui.activity.arrhythmia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.TorvovikBean.TorvovikResult;
import com.selbelor.heartbeat.bean.me.ComboBean;
import com.selbelor.heartbeat.net.Torvovik.TorvovikHttpUtil;
import com.selbelor.heartbeat.net.Torvovik.MD5Utils;
import com.selbelor.heartbeat.ui.activity.user.AIServiceActivity;
import com.selbelor.heartbeat.ui.activity.user.AIVipActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.BitmapUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 心脏健康预检报告-申请医生主页
 *
 */
public class PreDoctorActivity extends BaseActivity {

    private LinearLayout llPrePdfTop,llPrePdfBack,llPreDoctorAi,llPreService1,llPreService2;
    private TextView tvPrePdfBack,tvPreTop,tvPreCenter,tvPreTime,tvPreDoctor,tvPreBuy;
    private ImageView ivPreVip,ivPreDoctor1,ivPreDoctor2,ivPreDoctor3;
    private TextView btnWechatYes;

    /**
     * Holds only the loading dialog from loadingDialog; the WeChat and success dialogs use locals
     * of the same name, so opening them does not replace this one and message 1 still dismisses
     * the loading dialog.
     */
    private Dialog mDialog;
    /**
     * Intent extra key for the measurement type; type is 1, 3 or 5 in the switches below, and any
     * other value leaves the default header background, title and success icon.
     */
    private String strBleType = "BleDetection";
    private int type;

    private String TAG = "PreDoctorActivity";

    /**
     * Buy flag read from preferences; "1" makes the doctor button skip the wallet activate call
     * and start at wallet verify.
     */
    private String buy;
    /**
     * Identifiers taken from the intent extras and passed as the first argument of
     * getSignedTorvovikRequest, one for each step of the request chain.
     */
    private String patient_wallet_active,patient_wallet_verify,service_package,service_package_buy,consultation_apply;
    private String patientWalletActive = "patient_wallet_active";
    private String patientWalletVerify = "patient_wallet_verify";
    private String servicePackage = "service_package";
    private String servicePackageBuy = "service_package_buy";
    private String consultationApply = "consultation_apply";
    /**
     * Stays null until the package list response is parsed; parseJsonBuyService builds a new list
     * on every call.
     */
    private ArrayList<ComboBean> mList;
    /**
     * Set only by setView, so a tap on the doctor button before the package response arrives opens
     * the WeChat dialog.
     */
    private boolean isBuy = false;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_doctor;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    /**
     * Looks up every view first, because initData sets texts and listeners on these fields right
     * away.
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        //顶部布局
        llPrePdfTop = (LinearLayout)findViewById(R.id.ll_pre_pdf_top);
        llPrePdfBack = (LinearLayout)findViewById(R.id.ll_pre_pdf_back);
        llPreDoctorAi = (LinearLayout)findViewById(R.id.ll_pre_doctor_ai);

        tvPrePdfBack = (TextView)findViewById(R.id.tv_pre_pdf_back);


        //logo
        ivPreVip = (ImageView)findViewById(R.id.iv_pre_vip);
        ivPreDoctor1 = (ImageView)findViewById(R.id.iv_prodoctor1);
        ivPreDoctor2 = (ImageView)findViewById(R.id.iv_prodoctor2);
        ivPreDoctor3 = (ImageView)findViewById(R.id.iv_prodoctor3);

        tvPreTop=(TextView)findViewById(R.id.tv_pre_top);
        tvPreCenter=(TextView)findViewById(R.id.tv_pre_center);
        tvPreTime=(TextView)findViewById(R.id.tv_pre_time);

        llPreService1 = (LinearLayout) findViewById(R.id.ll_pre_service_1);
        llPreService2 = (LinearLayout) findViewById(R.id.ll_pre_service_2);

        tvPreDoctor=(TextView)findViewById(R.id.tv_pre_doctor);
        tvPreBuy=(TextView)findViewById(R.id.tv_pre_buy);

        initData();
    }

    private void initData() {
        try {
            // getExtras returns null when the intent has no extras; the NullPointerException then
            // lands in the catch and all later setup in this method is skipped, including the
            // listeners and the package request.
            Bundle bundle=this.getIntent().getExtras();
            type = bundle.getInt(strBleType);
            patient_wallet_active=bundle.getString(patientWalletActive);
            patient_wallet_verify=bundle.getString(patientWalletVerify);
            service_package=bundle.getString(servicePackage);
            service_package_buy=bundle.getString(servicePackageBuy);
            consultation_apply=bundle.getString(consultationApply);

            buy = PreferencesUtils.getString("sp_is+buy");

            // Picks the header background and title from the measurement type, e.g. type 3 shows
            // the measure_bg0002 background.
            switch (type) {
                case 1:
                    llPrePdfTop.setBackgroundResource(R.mipmap.measure_bg0003);
                    tvPrePdfBack.setText("心律失常检测");
                    break;
                case 3:
                    llPrePdfTop.setBackgroundResource(R.mipmap.measure_bg0002);
                    tvPrePdfBack.setText("心肌缺血监测");
                    break;
                case 5:
                    llPrePdfTop.setBackgroundResource(R.mipmap.measure_bg0001);
                    tvPrePdfBack.setText("心脏负荷监测");
                    break;

            }

            llPrePdfBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            llPreService1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    in.setClass(PreDoctorActivity.this,AIServiceActivity.class);
                    startActivity(in);
                }
            });

            llPreService2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent();
                    in.setClass(PreDoctorActivity.this,AIVipActivity.class);
                    startActivity(in);
                }
            });

            tvPreDoctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isBuy comes from setView, so this branch depends on the package list having
                    // loaded with at least one entry.
                    if(isBuy){

                        loadingDialog();

                        // A stored flag of "1" starts at wallet verify; any other value, including
                        // a missing one, first activates the wallet, whose success then calls
                        // getWalletVerify.
                        if("1".equals(buy)){
                            getWalletVerify();
                        }else{
                            getWalletActive();
                        }
                    }else{
                        showDialogWechat();
                    }

                }
            });

            tvPreBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogWechat();
                }
            });

            // Sets the status bar flags before the network call, so the window look does not wait
            // on the response.
            setStatusBars();

            // Fires the package request last; its result arrives later through mHandler message 2
            // and sets isBuy.
            getBuyService();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the blocking loading dialog and stores it in mDialog, so a tap outside does not close
     * it and mHandler can dismiss it on success.
     */
    private void loadingDialog(){
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading,null);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();

        initLoading(view);
    }


    /**
     * Sets the hint text on the loading layout after it is shown, using the view from
     * loadingDialog.
     */
    private void initLoading(View view){
        TextView tvHint = (TextView) view.findViewById(R.id.tv_loading_hint);
        tvHint.setText("正在为您申请远程判读");
    }


    /**
     * 显示微信弹窗
     */
    public void showDialogWechat() {
        // Local dialog shadows the mDialog field on purpose of scope here, so the field keeps
        // pointing at the loading dialog.
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_wechat, null);
        mDialog.setContentView(inflate);
        mDialog.show();
        initArrhythmiaView(inflate,mDialog);
    }

    private void initArrhythmiaView(View view, Dialog mDialog) {
        // The field is reassigned each time the dialog opens, so it always refers to the button of
        // the latest dialog.
        btnWechatYes=(TextView)view.findViewById(R.id.btn_wechat_yes);

        btnWechatYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes a bundled image and hands it to BitmapUtil.saveBmp2Gallery under the
                // name "yishi", then closes the dialog.
                Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.mipmap.people_photo02);
                BitmapUtil.saveBmp2Gallery(getApplication(), bmap, "yishi");
                mDialog.dismiss();
            }
        });
    }


    /**
     * Shown from message 1 after the consultation request succeeds; its close button also finishes
     * this activity.
     */
    public void showDialogSuccess (){
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_doctor_success,null);
        mDialog.setContentView(view);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
        initSuccessView(view,mDialog);
    }

    private void initSuccessView(View view, Dialog mDialog) {
        ImageView ivDoctorYes = (ImageView) view.findViewById(R.id.iv_doctor_yes);
        TextView tvDoctorDis =(TextView)view.findViewById(R.id.tv_doctor_dis);
        // Icon follows the same type values as the header, e.g. type 5 uses measure_icon17.
        switch (type){
            case 1:
                ivDoctorYes.setBackgroundResource(R.mipmap.measure_icon18);
                break;
            case 3:
                ivDoctorYes.setBackgroundResource(R.mipmap.measure_icon19);
                break;
            case 5:
                ivDoctorYes.setBackgroundResource(R.mipmap.measure_icon17);
                break;
        }

        // Closing the success dialog also finishes the activity, returning the user to the
        // previous screen.
        tvDoctorDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

    }

    /**
     * OkHttp calls onResponse and onFailure on a worker thread, so this path never touches views
     * directly and hands the parsed result to mHandler instead.
     */
    private void getBuyService() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url(getUrl())
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "getBuyService onFailure:" + e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // string() reads the whole body and closes it; a failure there or in
                        // parsing is only logged, and no message is sent.
                        String body = response.body().string();
                        Log.i(TAG, "onResponse body:" + body);
                        parseJsonBuyService(body);

                    } catch(Exception e){
                        Log.e(TAG, "getBuyService onResponse exception:" + e);
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getBuyService exception:" + e);
        }
    }

    private String getUrl(){
        String userId = PreferencesUtils.getString("sp_userId");
        Log.e(TAG, "user id:" + userId);
        // Builds the package list query from the user id stored in preferences.
        String url = "https://api.service.example/taocan/lists?id=" + userId;
        return url;
    }

    /**
     * First chain step when the buy flag is not "1"; only a non-null body with code 0 moves on to
     * getWalletVerify, and every other outcome ends the chain with a log line.
     */
    private void getWalletActive(){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("password", "<wallet-password>");
            TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(patient_wallet_active, params);

            retrofit2.Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(request.getUrl(), request.getParams());
            call.enqueue(new retrofit2.Callback<TorvovikResult>() {
                @Override
                public void onResponse(retrofit2.Call<TorvovikResult> call, retrofit2.Response<TorvovikResult> response) {
                    Log.i(TAG, "get walletActive body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get walletActive body code:" + response.body().getCode());
                    if(response.body().getCode() == 0){
                        Log.i(TAG, "get wallet active success");
                        getWalletVerify();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get wallet active onFailure exception:" + t);
                }
            });
        } catch(Exception e){
            Log.e(TAG, "get wallet active exception:" + e);
        }
    }

    /**
     * Needs no parameters; on code 0 it stores the returned wallet token before calling
     * getServicePackage, because getServicePackageBuy and getConsultationApply read that token
     * from preferences.
     */
    private void getWalletVerify(){
        try {
            TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(patient_wallet_verify);

            retrofit2.Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(request.getUrl());
            call.enqueue(new retrofit2.Callback<TorvovikResult>() {
                @Override
                public void onResponse(retrofit2.Call<TorvovikResult> call, retrofit2.Response<TorvovikResult> response) {
                    Log.i(TAG, "get walletVerify body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if(response.body().getCode() == 0){
                        // Runs before getServicePackage in the same callback, so the token is
                        // saved before any later step reads it; if parsing fails, whatever token
                        // was stored before is used.
                        parseJsonWallet(response.body().getData());
                        getServicePackage();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get walletVerify onFailure exception:" + t);
                }
            });
        } catch(Exception e){
            Log.e(TAG, "get walletVerify exception:" + e);
        }
    }

    /**
     * Asks for one package (size 1); the response data is only logged, and code 0 just moves on to
     * the buy step.
     */
    private void getServicePackage(){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("size", String.valueOf(1));
            TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(service_package, params);

            retrofit2.Call<TorvovikResult> call = TorvovikHttpUtil.getApi().get(request.getUrl(), request.getParams());
            call.enqueue(new retrofit2.Callback<TorvovikResult>() {
                @Override
                public void onResponse(retrofit2.Call<TorvovikResult> call, retrofit2.Response<TorvovikResult> response) {
                    Log.i(TAG, "get ServicePackage body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    Log.i(TAG, "get ServicePackage body data:" + String.valueOf(response.body().getData()));
                    if(response.body().getCode() == 0){
                        getServicePackageBuy();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get ServicePackage onFailure exception:" + t);
                }
            });
        } catch(Exception e){
            Log.e(TAG, "getServicePackage exception:" + e);
        }
    }

    /**
     * mass is MD5 of the concatenation of the MD5 of the wallet password string and the stored
     * wallet token.
     */
    private void getServicePackageBuy(){
        try {
            String token = PreferencesUtils.getString("torvovik_wallet_token");
            String walletMd5 = MD5Utils.MD5("<wallet-password>");
            String mass = MD5Utils.MD5(walletMd5 + token);

            Map<String, String> params = new HashMap<>();
            // package_id and mass go into the signed request together with the identifier from the
            // intent.
            params.put("package_id", String.valueOf(10069));
            params.put("mass", mass);
            TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(service_package_buy, params);

            retrofit2.Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(request.getUrl(), request.getParams());
            call.enqueue(new retrofit2.Callback<TorvovikResult>() {
                @Override
                public void onResponse(retrofit2.Call<TorvovikResult> call, retrofit2.Response<TorvovikResult> response) {
                    Log.i(TAG, "get ServicePackageBuy body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if(response.body().getCode() == 0){
                        getConsultationApply();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "get ServicePackageBuy onFailure exception:" + t);
                    // A transport failure still moves on to the consultation request, while a
                    // response with a non-zero code stops the chain.
                    getConsultationApply();
                }
            });
        } catch(Exception e){
            Log.e(TAG, "getServicePackageBuy exception:" + e);
        }
    }

    /**
     * Reads oid, rid and the wallet token from preferences and sends them with the same mass value
     * and an empty verdict; code 0 posts message 1 to close the loading dialog and show the
     * success dialog.
     */
    private void getConsultationApply(){
        try {
            String token = PreferencesUtils.getString("torvovik_wallet_token");
            String oid = PreferencesUtils.getString("torvovik_oid");
            String rid = PreferencesUtils.getString("torvovik_rid");

            String walletMd5 = MD5Utils.MD5("<wallet-password>");
            String mass = MD5Utils.MD5(walletMd5 + token);

            Map<String, String> params = new HashMap<>();
            params.put("oid", oid);
            params.put("rid", rid);
            params.put("mass", mass);
            params.put("verdict", "");
            TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(consultation_apply, params);

            retrofit2.Call<TorvovikResult> call = TorvovikHttpUtil.getApi().post(request.getUrl(), request.getParams());
            call.enqueue(new retrofit2.Callback<TorvovikResult>() {
                @Override
                public void onResponse(retrofit2.Call<TorvovikResult> call, retrofit2.Response<TorvovikResult> response) {
                    Log.i(TAG, "get ConsultationApply body:" + String.valueOf(response.body()));
                    if (response.body() == null) return;
                    if(response.body().getCode() == 0){
                        Log.e(TAG,"请求会诊成功");
                        // A message is used because this callback may not run on the main thread,
                        // while mHandler does.
                        mHandler.sendEmptyMessage(1);
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<TorvovikResult> call, Throwable t) {
                    Log.e(TAG, "getConsultationApply onFailure exception:" + t);
                }
            });
        } catch(Exception e){
            Log.e(TAG, "getConsultationApply exception:" + e);
        }
    }


    /**
     * Created in a field initializer without a Looper, so it binds to the thread that builds the
     * activity, the main thread, and runs UI work posted from network callbacks there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           switch (msg.what){
               case 1:
                   // the answer may come after the screen was left
                   if (isFinishing() || isDestroyed()) break;
                   // Only this path dismisses the loading dialog created by loadingDialog.
                   mDialog.dismiss();
                   showDialogSuccess();
                   break;
               case 2:
                   // Message 2 is sent after the package list is parsed, so mList is set when
                   // setView runs.
                   setView();
                   break;
           }
        }
    };


    /**
     * 解析获买服务返回json
     */
    private void parseJsonBuyService(String result){
        // A response with a code other than 1 leaves mList empty and still sends message 2, so
        // setView shows the not-bought look.
        try {
            mList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            Log.i(TAG, "code:" + code + "\nmsg:" + msg);
            if (code == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length()>0) {//判断是否有套餐
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ComboBean mComboBean = new ComboBean();
                        JSONObject data = jsonArray.getJSONObject(i);
                        // getString throws on a missing key; the catch below only prints the
                        // trace, message 2 is not sent, and setView does not run.
                        String name = data.getString("taocan_name");
                        String price = data.getString("taocan_price");
                        String describes = data.getString("taocan_desc");
                        String days = data.getString("days");
                        String date = data.getString("deadline_date");

                        mComboBean.setName(name);
                        mComboBean.setPrice(price);
                        mComboBean.setDescribes(describes);
                        mComboBean.setDays(days);
                        mComboBean.setDate(date);
                        mList.add(mComboBean);
                    }

                }
            }
            mHandler.sendEmptyMessage(2);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * 解析钱包返回json
     */
    private void parseJsonWallet(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String token = obj.getString("token");
            Log.i(TAG, "wallet token received");
            // The token is kept in preferences, not in a field, so later steps read it from there.
            PreferencesUtils.putString("torvovik_wallet_token", token);
        } catch(Exception e) {
            Log.e(TAG, "parseJsonWallet exception:" + e);
        }
    }

    /**
     * Sets isBuy and the page look from the size of mList. With no packages it shows the
     * open-service look; with one or more it shows the bought look with that package's date.
     */
    private void setView(){
        if(mList.size() == 1){
            isBuy = true;
            tvPreDoctor.setText("申请远程判读");
            // With a single package its deadline date is shown whatever its name, because both
            // branches set the same texts.
            if("主动管理".equals(mList.get(0).getName())){
                tvPreTop.setText("智能筛查用户");
                tvPreTime.setText(mList.get(0).getDate());
            }else{
                tvPreTop.setText("智能筛查用户");
                tvPreTime.setText(mList.get(0).getDate());
            }
            ivPreDoctor1.setBackgroundResource(R.mipmap.measure_icon12);
            ivPreDoctor2.setBackgroundResource(R.mipmap.measure_icon16);
            ivPreDoctor3.setBackgroundResource(R.mipmap.measure_icon13);
            ivPreVip.setBackgroundResource(R.mipmap.home_icon01_activation);
        }else if(mList.size()>1){
            isBuy = true;
            tvPreDoctor.setText("申请远程判读");
            for (int i=0;i<mList.size();i++){
                // With several packages only entries with this name set the date, so with two
                // matches the later one wins, and with none the date text keeps its previous
                // value.
                if("主动管理".equals(mList.get(i).getName())){
                    tvPreTop.setText("智能筛查用户");
                    tvPreTime.setText(mList.get(i).getDate());
                }
            }
            ivPreDoctor1.setBackgroundResource(R.mipmap.measure_icon12);
            ivPreDoctor2.setBackgroundResource(R.mipmap.measure_icon16);
            ivPreDoctor3.setBackgroundResource(R.mipmap.measure_icon13);
            ivPreVip.setBackgroundResource(R.mipmap.home_icon01_activation);
        }else{
            isBuy = false;
            tvPreDoctor.setText("开通智能筛查服务");
            tvPreTime.setText("未开通");
            ivPreDoctor1.setBackgroundResource(R.mipmap.benefits_icon02);
            ivPreDoctor2.setBackgroundResource(R.mipmap.benefits_icon01);
            ivPreDoctor3.setBackgroundResource(R.mipmap.benefits_icon03);
            ivPreVip.setBackgroundResource(R.mipmap.home_icon01_nor);
        }
        // Shown in every branch, so the panel stays hidden until the package response has been
        // handled.
        llPreDoctorAi.setVisibility(View.VISIBLE);
    }


    protected void setStatusBars() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
