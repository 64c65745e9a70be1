/*
 * Payment screen with three buttons: Alipay authorization, Alipay payment, and a WeChat Pay entry.
 * Both Alipay flows call the SDK with the fixed orderInfo string on a new background thread, then
 * pass the result map back to mHandler as a Message. On the main thread, mHandler wraps the map in
 * PayResult or AuthResult and shows an alert chosen by the result status. payWx builds a WeChat
 * PayReq from a JSON order string and sends it through the WeChat SDK. getOrderId sends a GET with
 * aliOrderValue and parses the reply on the network thread.
 */
package com.selbelor.heartbeat.ui.activity.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.pay.AuthResult;
import com.selbelor.heartbeat.pay.PayResult;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Extends the raw BaseActivity type because the screen has no presenter.
 */
public class ServiceActivity extends BaseActivity {

    private Toolbar toolbar;
    private Button btnServiceAuth;
    private Button btnServicePay;
    private Button btnServiceWxPay;

    /**
     * A complete, already-signed order string that payV2 and authV2 both pass unchanged to the
     * Alipay SDK.
     */
    private String orderInfo = "alipay-sdk-php-20180705&app_id=YOUR_ALIPAY_APP_ID&biz_content=%7B%22body%22%3A%22%5Cu5546%5Cu54c1%5Cu540d%5Cu79f0%22%2C%22subject%22%3A%22%5Cu5546%5Cu54c1%5Cu540d%5Cu79f0%22%2C%22out_trade_no%22%3A%222019090405511450571005%22%2C%22timeout_express%22%3A%2230m%22%2C%22total_amount%22%3A200%2C%22product+_code%22%3A%22QUICK_MSECURITY_PAY%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=localhost%2FAliCallback%2FaliPayBack&sign_type=RSA2&timestamp=2019-09-04+17%3A55%3A23&version=1.0&sign=iCOpf5PK4ygBCH%2BReyklhi%2FUr87gPyldt59kiAcHbjQdNlhaNfROY%2FbhU7otM6AhR4qNmYmvAnZNmuSS4rjX80S5n3VtILqSX6TC2lhiPg2m3OBci8aYdvnm6S4gtK3b0RgXulI1G6VWSm6UtwCD1jzLzf1zDQAEKxKpW9TugjAmHcIgtf0l0zTmKADW50fe0H43z3b89opFPzst7cDPewzds5TvCUmYzJD7602ZIunHwuLfINMKPOQXCTOQRwJOMVKhnc3l%2FAioUoLv04JE8a6IRKCXgLZOP0hd8eBRQvQbjE%2FzeDltig4tRq8J89s91qnndbYebX0gy4ExkfpLsw%3D%3D";
    /**
     * Query string appended to the endpoint in getOrderId.
     */
    private String aliOrderValue = "?hospital_id=1&taocan_id=15";

    private String TAG = "ServiceActivity";

    private static final String APP_ID = "";
    private static final String RSA2_PRIVATE = "";
    private static final String PID = "";
    private static final String TARGET_ID = "";
    /**
     * The two message codes let mHandler tell a payment result from an authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service;
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter backs this screen, so BaseActivity gets null.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.tool_bar);
        btnServiceAuth = findViewById(R.id.btn_service_auth);
        btnServicePay = findViewById(R.id.btn_service_pay);
        btnServiceWxPay = findViewById(R.id.btn_service_wx_pay);
        initData();
    }

    private void initData() {
        initToolbar(toolbar, R.string.me_service);

        String appId = "APPID";
        // Registers the app with the WeChat API when the screen starts; payWx creates and
        // registers a separate instance of its own.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(appId);

        btnServiceAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authV2();
            }
        });
        btnServicePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payV2();
            }
        });
        btnServiceWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat button only reaches getWxOrder; payWx is a separate method that needs
                // an order JSON string.
                getWxOrder();
            }
        });
    }

    /**
     * 请求后台获取订单号id
     */
    private void getOrderId() {
        // The body is parsed on OkHttp's worker thread, so parseJsonAliOrder must not touch views;
        // failures in any step are only logged.
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url("https://app.clinic-service.example/v1/taocan/lists" + aliOrderValue)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "getOrderId onFailure:" + e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // 解析数据
                        String requestBody = response.body().string();
                        Log.i(TAG, "onResponse:" + response);
                        Log.i(TAG, "onResponse body:" + requestBody);
                        int result = parseJsonAliOrder(requestBody);
                        if (result == 1) {
                            Log.i(TAG, "getCombo success");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getOrderId onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getOrderId Exception:" + e);
        }
    }

    private int parseJsonAliOrder(String requestBody) {
        return 1;
    }

    private void getSignOrder() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
        } catch (Exception e) {
            Log.e(TAG, "getSignOrder Exception:" + e);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.i(TAG, "ali pay resultInfo:" + resultInfo);
                    Log.i(TAG, "ali pay resultStatus:" + resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i(TAG, "ali pay success");
                        // Both alerts add the result object's string form to the label, so the raw
                        // status reaches the user.
                        showAlert(ServiceActivity.this, getString(R.string.ali_pay_success) + payResult);
                    } else {
                        Log.e(TAG, "ali pay failed");
                        showAlert(ServiceActivity.this, getString(R.string.ali_pay_failed) + payResult);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();
                    String resultOpenId = authResult.getAlipayOpenId();
                    Log.i(TAG, "ali auth resultStatus:" + resultStatus);
                    Log.i(TAG, "ali auth resultCode:" + resultCode);
                    Log.i(TAG, "ali auth resultOpenId:" + resultOpenId);

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        showAlert(ServiceActivity.this, getString(R.string.ali_pay_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(ServiceActivity.this, getString(R.string.ali_pay_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void authV2() {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // Authorization uses the same fixed orderInfo string as payment.
                String authInfo = orderInfo;
                // 调用授权接口，获取授权结果
                AuthTask authTask = new AuthTask(ServiceActivity.this);
                // authV2 blocks until the Alipay flow finishes, which is why it runs on this
                // thread and sends its result back through mHandler.
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    private void payV2() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ServiceActivity.this);
                // payV2 blocks this worker thread until the payment flow returns its result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void getWxOrder() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
        } catch (Exception e) {
            Log.e(TAG, "getWxOrder Exception:" + e);
        }
    }

    /**
     * 发起微信支付
     */
    private void payWx(String orderInfo) {
        try {
            String appId = "APPID";
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            wxApi.registerApp(appId);
            if (wxApi != null) {
                PayReq request = new PayReq();
                request.appId = appId;
                JSONObject jsonObject = new JSONObject(orderInfo);
                request.partnerId = jsonObject.getString("partnerid");
                request.prepayId = jsonObject.getString("prepayid");
                request.nonceStr = jsonObject.getString("noncestr");
                request.timeStamp = jsonObject.getString("timestamp");
                request.packageValue = jsonObject.getString("package");
                request.sign = jsonObject.getString("sign");
                request.signType = jsonObject.getString("");
                wxApi.sendReq(request);
            }
        } catch (Exception e) {
            Log.e(TAG, "payWx Exception:" + e);
        }
    }

    private static void showAlert(Context ct, String info) {
        // Convenience overload with no dismiss listener.
        showAlert(ct, info, null);
    }

    private static void showAlert(Context ct, String info, DialogInterface.OnDismissListener onDismiss) {
        // Shows a dialog with a single confirm button; its null click listener means a tap just
        // closes the dialog.
        new AlertDialog.Builder(ct)
                .setMessage(info)
                .setPositiveButton(R.string.ali_pay_confirm, null)
                .setOnDismissListener(onDismiss)
                .show();
    }
}
