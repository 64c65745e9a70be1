/*
 * Presenter for TestView, adding nothing to BasePresenter beyond passing the view through.
 */
package com.selbelor.heartbeat.ui.presenter;

import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.TestView;

public class TestPresenter extends BasePresenter<TestView> {
    public TestPresenter(TestView view) {
        super(view);
    }
}
