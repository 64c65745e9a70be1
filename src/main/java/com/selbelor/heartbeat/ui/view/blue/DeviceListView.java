/*
 * Joins BaseView with a ListView of DataListBean items and declares no methods of its own.
 */
package com.selbelor.heartbeat.ui.view.blue;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface DeviceListView extends BaseView,ListView<DataListBean> {
}
