/*
 * Presenter for the device list view; its only action opens DeviceInfoActivity through the base
 * class's startActivitys helper, passing no extras.
 */
package com.selbelor.heartbeat.ui.presenter.blue;

import com.selbelor.heartbeat.ui.activity.ecg.DeviceInfoActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.blue.DeviceListView;

public class DeviceListPresenter extends BasePresenter<DeviceListView> {

    public DeviceListPresenter(DeviceListView view) {
        super(view);
    }

    public void goDeviceInfo() {
        startActivitys(DeviceInfoActivity.class);
    }
}
