/*
 * Shows a details screen whose only setup is a toolbar titled with the combo_all_details string;
 * getPresenter returns null, so no presenter is used.
 */
package com.selbelor.heartbeat.ui.activity.comboall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class ComboDetailsActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_combo_details;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The toolbar must be looked up before initData, which titles it.
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        initData();
    }

    private void initData() {
        initToolbar(toolbar,R.string.combo_all_details);
    }

}
