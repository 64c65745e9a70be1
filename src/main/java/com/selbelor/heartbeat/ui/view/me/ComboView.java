/*
 * Combo screen contract that adds no methods to BaseView.
 */
package com.selbelor.heartbeat.ui.view.me;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  ComboView extends BaseView {
}
