package com.selbelor.heartbeat.ui.base;

/**
 * What every presenter can ask of its screen.
 */
public interface BaseView {

    void ToastMessage(String msg);
}
