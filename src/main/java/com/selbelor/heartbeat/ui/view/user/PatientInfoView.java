/*
 * Combines BaseView with a ListView over DataListBean and adds setUserData, so one screen takes
 * both a list and a single BaseResultBean.DataBean record.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;
import com.selbelor.heartbeat.ui.base.ListView;

public interface  PatientInfoView extends BaseView, ListView<DataListBean> {

    void setUserData(BaseResultBean.DataBean userData);
}
