/*
 * Feedback screen contract; it adds no methods to BaseView.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface FeedbackView extends BaseView {
}
