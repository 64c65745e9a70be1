/*
 * Extends BaseView with setDetail, which receives the whole BaseResultBean for the feedback entry.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseView;

public interface FeedbackDetailView extends BaseView {

    void setDetail(BaseResultBean detail);
}
