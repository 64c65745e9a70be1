/*
 * Builds a titleless dialog from dialog_action with a transparent window background and 80% of the
 * screen width, showing a message and two text buttons. Both constructors go through init, which
 * inflates the layout and looks up the views, so nothing may touch the buttons before it runs.
 * Each click dismisses the dialog and then calls the listener if one has been set. The listener
 * can be attached at any time before the click.
 */
package com.selbelor.heartbeat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selbelor.heartbeat.R;

/**
 * Confirmation dialog: a message with a left and a right button, or with type 2 a single "确定"
 * button. Either button closes the dialog before the listener hears of it.
 */
public class ActionDialog extends Dialog {

    private TextView msgText;
    private TextView leftText;
    private TextView rightText;
    private OnActionClickListener onActionClickListener;

    public ActionDialog(Context context, String msg, String left, String right) {
        super(context);
        // The texts can be set only after init, which is where the button views are found.
        init(msg);
        leftText.setText(left);
        rightText.setText(right);
    }

    /**
     * type 2: one acknowledging button.
     */
    public ActionDialog(Context context, String msg, int type) {
        super(context);
        init(msg);
        // Any other type keeps both buttons with the layout's own labels.
        if (type == 2) {
            leftText.setVisibility(View.GONE);
            findViewById(R.id.action_divider).setVisibility(View.GONE);
            rightText.setText("确定");
        }
    }

    private void init(String msg) {
        // requestWindowFeature has to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 80% of the screen, so a 1080 px wide screen gives an 864 px dialog. Height
            // follows the content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        msgText = (TextView) findViewById(R.id.action_msg);
        leftText = (TextView) findViewById(R.id.action_left);
        rightText = (TextView) findViewById(R.id.action_right);
        msgText.setText(msg);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click only closes the dialog.
                dismiss();
                if (onActionClickListener != null) {
                    onActionClickListener.onLeftClick();
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onActionClickListener != null) {
                    onActionClickListener.onRightClick();
                }
            }
        });
    }

    /**
     * Lets callers restyle or relabel the right button after construction.
     */
    public TextView getRightText() {
        return rightText;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    public interface OnActionClickListener {
        void onRightClick();

        void onLeftClick();
    }
}
