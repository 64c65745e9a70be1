/*
 * Shows the wallet screen, whose only setup is a toolbar titled from R.string.me_wallet; initViews
 * looks up the toolbar and passes it to initData, and getPresenter returns null, so no presenter
 * is created.
 */
package com.selbelor.heartbeat.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class WalletActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        initData();
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    private void initData() {
        initToolbar(toolbar, R.string.me_wallet);
    }
}
