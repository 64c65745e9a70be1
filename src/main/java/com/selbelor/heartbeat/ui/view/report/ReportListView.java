/*
 * Joins BaseView and a ListView over DataListBean items; it declares no methods of its own.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface  ReportListView extends BaseView , ListView<DataListBean> {

}
