/*
 * Extends BaseView with sendCodeSuccess, a callback for when a code is sent successfully.
 */
package com.selbelor.heartbeat.ui.view.login;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface RegisterView extends BaseView {

    void sendCodeSuccess();
}
