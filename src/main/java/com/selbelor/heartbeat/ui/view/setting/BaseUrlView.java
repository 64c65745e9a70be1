/*
 * Extends BaseView with setters for a URL string and a top title.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface BaseUrlView extends BaseView {
    void setUrl(String url);

    void setTopTitle(String title);
}
