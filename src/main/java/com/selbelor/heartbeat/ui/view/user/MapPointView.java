/*
 * Map point screen contract; it adds no methods to BaseView.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface  MapPointView extends BaseView {
}
