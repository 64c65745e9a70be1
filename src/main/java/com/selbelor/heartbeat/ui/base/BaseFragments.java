package com.selbelor.heartbeat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base for the main tabs: inflates setLayout(); once the view sits in the host activity's
 * hierarchy it builds the presenter, then calls initView (views are found through
 * getActivity().findViewById) and initDate, all before onResume.
 */
public abstract class BaseFragments<P extends BasePresenter> extends Fragment {

    protected P presenter;
    protected Context mContext;

    protected abstract P getPresenter();

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initDate();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayout(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = getPresenter();
        initView();
        initDate();
    }

    /**
     * Short toast; may be called from any thread.
     */
    protected void toast(String msg) {
        BaseActivity.toast(getActivity(), msg);
    }
}
