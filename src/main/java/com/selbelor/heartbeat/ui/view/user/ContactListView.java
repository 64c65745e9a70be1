/*
 * Joins BaseView and a ListView over DataListBean, and adds delete, which receives only the list
 * position of the item.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface ContactListView extends BaseView, ListView<DataListBean> {
    void delete(int position);

}
