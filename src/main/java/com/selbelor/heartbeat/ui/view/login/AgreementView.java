/*
 * Extends BaseView with setUrl, which lets a presenter hand over a URL string.
 */
package com.selbelor.heartbeat.ui.view.login;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  AgreementView extends BaseView {
    void setUrl(String url);
}
