/*
 * A fragment with no presenter that only inflates fragment_user_select. initViews calls an
 * initData that does nothing, and lazyLoad is also empty, so no data is loaded.
 */
package com.selbelor.heartbeat.ui.fragment.userselect;

import android.os.Bundle;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseFragment;
import com.selbelor.heartbeat.ui.base.BasePresenter;

public class UserSelectFragment extends BaseFragment{

    @Override
    protected BasePresenter getPresenter() {
        // Returns null, so this fragment has no presenter.
        return null;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initData();
    }

    private void initData() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_select;
    }

}
