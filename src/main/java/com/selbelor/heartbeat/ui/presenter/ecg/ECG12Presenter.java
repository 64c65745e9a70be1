/*
 * Connects an Ecg12View to BasePresenter; the class defines nothing beyond handing the view to the
 * superclass.
 */
package com.selbelor.heartbeat.ui.presenter.ecg;

import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.ecg.Ecg12View;

public class ECG12Presenter extends BasePresenter<Ecg12View> {

    public ECG12Presenter(Ecg12View view) {
        super(view);
    }

}
