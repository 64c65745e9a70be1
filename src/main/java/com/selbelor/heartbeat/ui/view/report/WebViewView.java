/*
 * WebView screen contract; it adds no methods to BaseView.
 */
package com.selbelor.heartbeat.ui.view.report;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  WebViewView extends BaseView {
}
