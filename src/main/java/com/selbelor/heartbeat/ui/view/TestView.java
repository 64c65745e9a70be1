/*
 * A view interface that adds nothing to BaseView.
 */
package com.selbelor.heartbeat.ui.view;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface TestView extends BaseView{
}
