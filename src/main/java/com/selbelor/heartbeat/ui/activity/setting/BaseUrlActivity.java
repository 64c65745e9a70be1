/*
 * Shows a web page in a WebView, with the page address and title supplied by BaseUrlPresenter
 * through the BaseUrlView callbacks setUrl and setTopTitle. initViews finds and configures the
 * WebView and wipes its history, form data and cache files before it calls presenter.init(). Any
 * setUrl or setTopTitle that init triggers therefore finds the views already in place. onDestroy
 * clears the WebView again and then destroys it.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.BaseUrlPresenter;
import com.selbelor.heartbeat.ui.view.setting.BaseUrlView;
import com.selbelor.heartbeat.util.SdcardUtils;

import java.io.File;

public class BaseUrlActivity extends BaseActivity<BaseUrlPresenter> implements BaseUrlView {
    private WebView webview;
    private AgentWeb mAgentWeb;
    private LinearLayout webParent;
    private LinearLayout llAboutBack;

    @Override
    protected BaseUrlPresenter getPresenter() {
        return new BaseUrlPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_url;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The back row closes the screen with finish(), so no state is handed back to the caller.
        webview = findViewById(R.id.web_base_view);
        llAboutBack = findViewById(R.id.ll_about_back);
        llAboutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Wide viewport together with overview mode lays the page out at its own width and then
        // zooms it out to fit the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(0);
        }
        // 清除WebView的历史、表单和缓存数据
        try {
            // This clean-up runs before any URL is loaded, so the first page starts with no
            // history, autofill data or cached responses.
            webview.clearHistory();
            webview.clearFormData();// 清除自动完成填充的表单数据
            webview.clearCache(true);
            getCacheDir().delete(); // 删除缓存数据
            // deleteDatabase removes the app database with each of these names and only reports
            // false when none exists.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            // The webviewCache folder sits under the app cache directory and is removed through
            // SdcardUtils.deleteFolder only when it is present.
            File file = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            if (file.exists()) {
                SdcardUtils.deleteFolder(file.getPath());
            }
        } catch (Exception e) {
        }
        webParent = findViewById(R.id.webParent);
        // presenter.init() goes last because it may call setUrl, which needs webview to be
        // assigned already.
        presenter.init();
    }

    @Override
    public void setTopTitle(String title) {
        ((TextView) findViewById(R.id.tv_base_url_title)).setText(title);
    }


    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void setUrl(String url) {
        webview.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        // webview is null only if initViews never ran.
        if (webview != null) {
            // The blank page replaces the current content before history and cache are cleared and
            // the view is destroyed.
            webview.loadUrl("about:blank");
            webview.clearHistory();
            webview.clearFormData();
            webview.clearCache(true);
            getCacheDir().delete(); // 删除缓存数据
            webview.destroy();
        }
        super.onDestroy();
    }
}
