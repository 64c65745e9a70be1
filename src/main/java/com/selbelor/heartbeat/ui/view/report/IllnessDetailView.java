/*
 * Joins BaseView with a ListView typed to DataListBean, so list items arrive as DataListBean; it
 * declares nothing else.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface  IllnessDetailView extends BaseView , ListView<DataListBean> {

}
