/*
 * Joins BaseView and a ListView over DataListBean, and adds deleteItem, which is passed both the
 * item's list position and the item itself.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface FeedbackHistoryView extends BaseView, ListView<DataListBean> {

    void deleteItem(int position,DataListBean data);
}
