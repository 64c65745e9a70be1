/*
 * Stand-in for com.allenliu.versionchecklib.v2.callback.RequestVersionListener (CheckVersionLib,
 * served by no registry here): gets the body of the version request and answers the UIData to
 * show, or null for no update; or gets the failure message.
 */
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {

    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
