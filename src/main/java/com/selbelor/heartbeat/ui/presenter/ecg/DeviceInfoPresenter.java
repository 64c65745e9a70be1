/*
 * Binds a DeviceInfoView to BasePresenter and adds no behaviour beyond passing the view to the
 * superclass.
 */
package com.selbelor.heartbeat.ui.presenter.ecg;

import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.ecg.DeviceInfoView;

public class DeviceInfoPresenter extends BasePresenter<DeviceInfoView> {

    public DeviceInfoPresenter(DeviceInfoView view) {
        super(view);
    }
}
