/*
 * Shows the given layout as a borderless dialog, full width and as tall as its content. The
 * constructor wires each listed view id to this dialog's onClick. A tap on any of those views
 * first closes the dialog and then passes the dialog and the tapped view to the listener. The
 * listener may be set at any time before the tap; without one the tap only closes the dialog.
 */
package com.selbelor.heartbeat.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog showing the given layout; a tap on one of the clickable ids closes it and is reported to
 * the OnCenterItemClickListener with the tapped view. The caller places it through getWindow().
 */
public class MyDialog extends Dialog implements View.OnClickListener {

    private OnCenterItemClickListener listener;

    public MyDialog(Context context, @LayoutRes int layoutResID, int[] listenedItems) {
        super(context);
        // requestWindowFeature has to come before setContentView, since the framework refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and corners show;
            // the layout is then stretched to the screen width and wrapped to its height.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A tap outside the dialog, or Back, closes it without reaching the listener.
        setCanceledOnTouchOutside(true);
        // A null id array leaves every view unwired, and ids missing from the layout are skipped
        // rather than failing.
        if (listenedItems != null) {
            for (int id : listenedItems) {
                View item = findViewById(id);
                if (item != null) {
                    item.setOnClickListener(this);
                }
            }
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the listener runs, so the listener gets an already closed
        // dialog and may show it again.
        dismiss();
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog dialog, View view);
    }
}
