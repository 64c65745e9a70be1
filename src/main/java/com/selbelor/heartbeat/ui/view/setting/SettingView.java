/*
 * Extends BaseView with a single clearCache callback that takes no arguments.
 */
package com.selbelor.heartbeat.ui.view.setting;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface SettingView extends BaseView {

    void clearCache();
}
