/*
 * Shows an agreement page in a WebView and gates a "next" button behind a checkbox row. initData
 * reads the "isFirst" extra, wires the checkbox toggle, configures and clears the WebView, and
 * chooses whether the button is visible. It then calls presenter.init, whose answer arrives in
 * setUrl, which loads the page and gives the button its action. The activity registers with
 * EventBus for its whole lifetime and closes itself when a RegisterSuccess event arrives.
 * onDestroy detaches and tears down the WebView and unregisters.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.eventbus.RegisterSuccess;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.AgreementPresenter;
import com.selbelor.heartbeat.ui.view.login.AgreementView;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.SdcardUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgreementActivity extends BaseActivity<AgreementPresenter> implements AgreementView {

    private WebView webView;
    private TextView next;
    private LinearLayout llAgreement;
    private ImageView ivAgreement;
    private ImageView ivAgreementBack;
    private String first;
    private boolean isAgreement = false;
    private String isFirst = "isFirst";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }


    @Override
    protected AgreementPresenter getPresenter() {
        return new AgreementPresenter(this);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registration here is what lets onEventBus(RegisterSuccess) fire; onDestroy undoes it.
        EventBus.getDefault().register(this);
        webView = findViewById(R.id.we_agreement_bview);
        next = findViewById(R.id.next);
        llAgreement = findViewById(R.id.ll_agreement);
        ivAgreement = findViewById(R.id.iv_agreement);
        ivAgreementBack = findViewById(R.id.iv_agreement_back);

        initData();
    }

    private void initData() {
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none. The stored value is compared with "2" in setUrl.
        first=getIntent().getExtras().getString(isFirst);

        ivAgreementBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips isAgreement and updates the checkbox image and the button's
                // enabled state together, so the two always match.
                if (!isAgreement) {//即将勾选
                    ivAgreement.setBackgroundResource(R.mipmap.login_checkbox_selected);
                    next.setEnabled(true);
                    next.setBackgroundResource(R.mipmap.login_btn_activation);
                    isAgreement = true;
                } else {//即将取消勾选
                    ivAgreement.setBackgroundResource(R.mipmap.login_checkbox_normal);
                    next.setEnabled(false);
                    next.setBackgroundResource(R.mipmap.login_btn_default);
                    isAgreement = false;
                }
            }
        });

        // Wide viewport plus overview mode make the page scale to the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);//打开与的script支持
        // setMixedContentMode exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上要求用https访问的同时加载http的网页
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Cached data, history, form data and the WebView databases are wiped before the first
        // load, so the page is fetched fresh. Any failure here is ignored so that setup continues.
        try {
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            getCacheDir().delete();
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            File file = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            if (file.exists()) {
                SdcardUtils.deleteFolder(file.getPath());
            }
        } catch (Exception e) {
        }

        //隐藏同意协议按钮
        if (getIntent().getBooleanExtra("forRegist",false)) {
            // The button is shown only when the intent carries forRegist=true; a missing extra
            // defaults to false and hides it.
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.next).setVisibility(View.GONE);
        }
        // The URL is supplied asynchronously through setUrl, not returned from this call.
        presenter.init("mz");
    }

    @Override
    public void ToastMessage(String message) {
        toast(message);
    }

    @Override
    public void setUrl(String url) {
        // The click action is set here, not in initData, so the button does nothing until a URL
        // has been delivered. When first is "2", the flag is stored and the screen closes;
        // otherwise registration opens.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("2".equals(first)) {
                    PreferencesUtils.putString("sp_is_first_login", "1");
                    finish();
                } else {
                    startActivity(new Intent(activity, RegisterActivity.class));
                }

            }
        });

        webView.loadUrl(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(RegisterSuccess event) {
        //注册成功，关闭
        finish();
    }

    @Override
    protected void onDestroy() {

        // The view is removed from its parent and emptied before destroy(), which comes last
        // because the WebView cannot be used after it.
        if (webView != null) {
            ViewParent p = webView.getParent();
            if (p != null) {
                ViewGroup group = (ViewGroup) p;
                group.removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearFormData();
            webView.clearCache(true);
            getCacheDir().delete();
            webView.destroy();
        }

        // The check pairs with the register call in initViews before unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }
}
