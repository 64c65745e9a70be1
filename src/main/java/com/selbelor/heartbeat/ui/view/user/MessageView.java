/*
 * Joins BaseView and a ListView over DataListBean, and adds readMsg, which receives both the list
 * position and the message bean.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface  MessageView extends BaseView, ListView<DataListBean> {

    void readMsg(int position,DataListBean msg);
}
