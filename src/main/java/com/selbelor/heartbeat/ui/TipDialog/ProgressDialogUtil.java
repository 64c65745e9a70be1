/*
 * Creates TipDialog instances through TipDialog.Builder, setting an icon type and the tip text
 * before calling create().
 */
package com.selbelor.heartbeat.ui.TipDialog;

import android.content.Context;

public class ProgressDialogUtil {

    /**
     * Uses icon type 1 by default; use the three-argument overload when a different icon type is
     * needed.
     */
    public static TipDialog getDialog(Context context, String msg) {
        TipDialog dialog = new TipDialog.Builder(context).setIconType(1)
                                                         .setTipWord(msg)
                                                         .create();
        return dialog;
    }

    public static TipDialog getDialog(Context context, String msg, int iconType) {
        TipDialog dialog = new TipDialog.Builder(context).setIconType(iconType)
                                                         .setTipWord(msg)
                                                         .create();
        return dialog;
    }

}
