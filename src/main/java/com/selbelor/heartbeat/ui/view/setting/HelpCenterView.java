/*
 * Joins BaseView and a ListView typed to DataListBean items; it declares nothing else.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface HelpCenterView extends BaseView, ListView<DataListBean> {

}
