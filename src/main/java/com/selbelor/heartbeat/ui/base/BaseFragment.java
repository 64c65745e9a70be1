package com.selbelor.heartbeat.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: inflates getLayoutId(); once the view sits in the host activity's hierarchy it
 * builds the presenter and calls initViews (subclasses find their views through
 * getActivity().findViewById). lazyLoad runs when the fragment is both prepared and visible.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    protected P presenter;
    private boolean isPrepared;

    protected abstract P getPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void lazyLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = getPresenter();
        initViews(savedInstanceState);
        isPrepared = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPrepared) {
            lazyLoad();
        }
    }

    /**
     * Short toast; may be called from any thread.
     */
    protected void toast(String msg) {
        BaseActivity.toast(getActivity(), msg);
    }
}
