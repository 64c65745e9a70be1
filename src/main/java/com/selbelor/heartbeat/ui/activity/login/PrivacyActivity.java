/*
 * Shows a policy page in a WebView. initViews finds the views and calls initData, which sets the
 * back button to finish, configures the WebView and clears its cached data, and then calls
 * presenter.init("mz"). The presenter is expected to answer through setUrl, which loads the page.
 * onDestroy detaches and tears down the WebView and unregisters this activity from the default
 * EventBus if it is registered.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.login.AgreementPresenter;
import com.selbelor.heartbeat.ui.view.login.AgreementView;
import com.selbelor.heartbeat.util.SdcardUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐私政策
 */

public class PrivacyActivity extends BaseActivity<AgreementPresenter> implements AgreementView {
    private ImageView ivPrivacyBack;
    private WebView wbPrivacy;
    private String TAG=PrivacyActivity.class.getSimpleName();

    @Override
    protected AgreementPresenter getPresenter() {
        return new AgreementPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ivPrivacyBack=findViewById(R.id.iv_privacy_back);
        wbPrivacy=findViewById(R.id.wb_privacy);
        initData();
    }

    private void initData(){
        ivPrivacyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wide viewport together with overview mode fits the page's width to the screen on first
        // load.
        wbPrivacy.getSettings().setUseWideViewPort(true);   //设定支持viewport
        //加载出页面的大小设定 适合滚动
        wbPrivacy.getSettings().setLoadWithOverviewMode(true);
        wbPrivacy.getSettings().setJavaScriptEnabled(true);
        //Android 下安全问题，在5.0以上图文混排
        if (Build.VERSION.SDK_INT >= 21) {
            // This setting exists only from API 21, hence the version check. It lets an HTTPS page
            // load HTTP resources.
            wbPrivacy.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //webView 缓存清除
        try {
            // presenter.init is the last statement in this try, so an exception from any cleanup
            // step skips it and no URL is requested.
            wbPrivacy.clearHistory();
            wbPrivacy.clearFormData();
            wbPrivacy.clearCache(true);
            this.getCacheDir().delete();
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
            // Removes a leftover webviewCache folder under the app cache directory, if one exists,
            // through SdcardUtils.
            File file = new File(this.getCacheDir().getAbsolutePath() + "/webviewCache");
            if (file.exists()) {
                SdcardUtils.deleteFolder(file.getPath());
            }
            //是否为隐私政策
           presenter.init("mz");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages from the presenter are ignored on this screen.
     */
    @Override
    public void ToastMessage(String message)
    {

    }

    /**
     * The URL arrives from the presenter. Any exception from loadUrl is printed and not rethrown.
     */
    @Override
    public void setUrl(String url) {
        try {
            wbPrivacy.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //销毁webview
            if (wbPrivacy != null) {
                // The WebView is detached from its parent before teardown, and destroy comes last
                // because the view cannot be used after it.
                ViewParent parent=wbPrivacy.getParent();
                if (parent!=null)
                {
                    ((ViewGroup) parent).removeView(wbPrivacy);
                }
                wbPrivacy.stopLoading();
                wbPrivacy.loadUrl("about:blank");
                wbPrivacy.getSettings().setJavaScriptEnabled(false);
                wbPrivacy.clearHistory();
                wbPrivacy.removeAllViews();
                wbPrivacy.clearFormData();
                wbPrivacy.clearCache(true);
                this.getCacheDir().delete();
                wbPrivacy.destroy();
            }
            // Unregisters only when registered, so the call does not fail when this activity never
            // subscribed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
