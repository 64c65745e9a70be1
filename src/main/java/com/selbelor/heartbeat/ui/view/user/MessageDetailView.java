/*
 * Extends BaseView with setDetail, which takes title, content and time as separate strings.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  MessageDetailView extends BaseView {

    void setDetail(String title,String content,String time);
}
