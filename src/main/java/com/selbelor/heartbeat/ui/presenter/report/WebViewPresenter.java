/*
 * Binds WebViewView to BasePresenter and adds no behavior of its own.
 */
package com.selbelor.heartbeat.ui.presenter.report;

import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.report.WebViewView;

public class WebViewPresenter extends BasePresenter<WebViewView> {

	public WebViewPresenter(WebViewView view) {
		super(view);
	}

}
