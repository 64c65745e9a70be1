/*
 * Settings menu. On open it shows the image cache size from GlideCacheUtil and the app's version
 * name, then sends each row's tap to SettingPresenter: password change, about, cache clearing,
 * version update and logout. The privacy row is the exception and starts PrivacyActivity directly.
 * The presenter reports back through ToastMessage and clearCache. bindViews must run before
 * initData, since initData sets text and listeners on the bound views.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.activity.login.PrivacyActivity;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.setting.SettingPresenter;
import com.selbelor.heartbeat.ui.view.setting.SettingView;
import com.selbelor.heartbeat.util.GlideCacheUtil;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;

/**
 * 功能介绍: 设置
 */
public class SettingActivity extends BaseActivity<SettingPresenter> implements SettingView {

    private TextView mondifyPwd;
    private TextView aboutUs;
    private View clearCache;
    private TextView cacheSize;
    private View updateVersion;
    private TextView currVersion;
    private TextView exit;
    private LinearLayout llSettingBack;
    private TextView tvSettingPrivacy;

    @Override
    protected SettingPresenter getPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        bindViews();
        initData();
    }

    private void bindViews() {
        // Rows are looked up by id in the layout from getLayoutId. clearCache and updateVersion
        // are kept as plain Views because only their clicks are used.
        mondifyPwd = (TextView) findViewById(R.id.mondifyPwd);
        aboutUs = (TextView) findViewById(R.id.aboutUs);
        clearCache = (View) findViewById(R.id.clearCache);
        cacheSize = (TextView) findViewById(R.id.cacheSize);
        updateVersion = (View) findViewById(R.id.updateVersion);
        currVersion = (TextView) findViewById(R.id.currVersion);
        exit = (TextView) findViewById(R.id.exit);
        llSettingBack = (LinearLayout) findViewById(R.id.ll_setting_back);
        tvSettingPrivacy = (TextView) findViewById(R.id.tv_setting_privacy);
    }

    private void initData() {
        // Both labels are filled once, when the screen is built. After that, only clearCache below
        // changes the size label.
        cacheSize.setText(GlideCacheUtil.getInstance().getCacheSize(activity));
        currVersion.setText(ProjectUtils.getVerName(activity));
        PreferencesUtils.getString(activity, "UserISJPush", "1");


        llSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mondifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.goModifyPwd();
            }
        });
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.aboutUs();
            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.clearCache();
            }
        });
        updateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.updateVersion();
            }
        });
        tvSettingPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy page is opened from here rather than through the presenter, so no
                // presenter state is involved.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is left entirely to the presenter, and this handler does not finish the
                // activity itself.
                presenter.exitLogin();
            }
        });

    }

    @Override
    public void ToastMessage(String text) {
        toast(text);
    }

    @Override
    public void clearCache() {
        // Called back by the presenter after clearing. It shows a short confirmation dialog, then
        // sets the label to the fixed text "0KB" rather than reading the size from GlideCacheUtil
        // again.
        ProgressDialogUtil.getDialog(activity, "清除成功！", 2).showAndClose();
        cacheSize.setText("0KB");
    }

}
