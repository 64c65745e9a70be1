/*
 * Extends BaseView with printView, which receives the whole BaseResultBean rather than its nested
 * data.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseView;

public interface  StepReportView extends BaseView {
    void printView(BaseResultBean result);
}
