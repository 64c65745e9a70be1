/*
 * Device info screen contract; it adds no methods to BaseView.
 */
package com.selbelor.heartbeat.ui.view.ecg;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  DeviceInfoView extends BaseView {
}
