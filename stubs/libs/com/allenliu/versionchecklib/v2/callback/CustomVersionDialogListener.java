/*
 * Stand-in for com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener
 * (CheckVersionLib, served by no registry here): builds the update dialog. Its views with the ids
 * versionchecklib_version_dialog_cancel / versionchecklib_version_dialog_commit get the cancel and
 * download clicks.
 */
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {

    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
