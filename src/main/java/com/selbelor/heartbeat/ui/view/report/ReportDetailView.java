/*
 * Extends BaseView with setDetail, which receives the nested BaseResultBean.DataBean rather than
 * the whole result.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseView;

public interface  ReportDetailView extends BaseView {
    void setDetail(BaseResultBean.DataBean data);
}
