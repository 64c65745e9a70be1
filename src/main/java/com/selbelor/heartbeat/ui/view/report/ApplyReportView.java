/*
 * Extends BaseView with addDrugs, which takes a list of DataListBean entries, and modifyTime,
 * which takes a date string.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;

import java.util.List;

public interface  ApplyReportView extends BaseView {
    void addDrugs(List<DataListBean> drugs);
    void modifyTime(String date);
}
