/*
 * Launch screen contract; it declares nothing beyond the inherited BaseView methods.
 */
package com.selbelor.heartbeat.ui.view.login;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface LaunchView extends BaseView {
}
