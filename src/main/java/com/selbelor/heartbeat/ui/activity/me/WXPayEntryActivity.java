/*
 * Receives callbacks from the WeChat open SDK and shows the outcome of a payment in a dialog.
 * initData creates the IWXAPI and passes the launching Intent to handleIntent, which calls back
 * into onReq or onResp on this activity. onNewIntent does the same for later Intents delivered to
 * an existing instance.
 */
package com.selbelor.heartbeat.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private String TAG = "WXPayEntryActivity";
    private IWXAPI wxApi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new Intent so later getIntent calls return it rather than the one that first
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxpay_entry;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {

        initData();
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    private void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, "onPayWx req type:" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "onPayWx resp code:" + baseResp.errCode);
        Log.i(TAG, "Resp type:" + baseResp.getType());

        // 5: response to a pay request
        if (baseResp.getType() == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果");
            // The numeric errCode is turned into a String and formatted into the
            // pay_result_callback_msg resource; responses of other types are only logged.
            builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(baseResp.errCode)));
            builder.show();
        }
    }
}
