/*
 * Ecg12 screen contract with no methods beyond those of BaseView.
 */
package com.selbelor.heartbeat.ui.view.ecg;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  Ecg12View extends BaseView {
}
