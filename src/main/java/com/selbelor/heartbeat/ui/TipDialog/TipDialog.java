/*
 * A borderless dialog with a transparent, undimmed background. Builder creates it and shows or
 * hides the spinner, the success mark and the text from its fields. showAndClose shows the dialog
 * and posts a dismissal to the main looper after a delay, 1500 ms by default.
 */
package com.selbelor.heartbeat.ui.TipDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selbelor.heartbeat.R;

/**
 * Small centred tip: icon type 0 shows only the text, 1 a loading spinner, 2 a success mark.
 */
public class TipDialog extends Dialog {

    public static final int ICON_TYPE_NOTHING = 0;
    public static final int ICON_TYPE_LOADING = 1;
    public static final int ICON_TYPE_SUCCESS = 2;

    private static final int DEFAULT_CLOSE_MS = 1500;

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of 0 keeps the screen behind the tip at full brightness.
            window.setDimAmount(0f);
        }
        // Taps outside do not close the dialog; the back key still can, because setCancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog and closes it after a short while.
     */
    public void showAndClose() {
        showAndClose(DEFAULT_CLOSE_MS);
    }

    public void showAndClose(int millis) {
        show();
        // The close is posted to the main looper, so it runs on the UI thread after millis
        // milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the dialog was already dismissed, the pending close does nothing.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, millis);
    }

    public static class Builder {

        private Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public TipDialog create() {
            TipDialog dialog = new TipDialog(context);
            // An icon type other than 1 or 2 hides both images, just as 0 does.
            dialog.findViewById(R.id.tip_loading).setVisibility(iconType == ICON_TYPE_LOADING ? View.VISIBLE : View.GONE);
            dialog.findViewById(R.id.tip_success).setVisibility(iconType == ICON_TYPE_SUCCESS ? View.VISIBLE : View.GONE);
            TextView word = (TextView) dialog.findViewById(R.id.tip_word);
            // With null or empty text the label is taken out of the layout, so only the icon
            // remains.
            if (tipWord == null || tipWord.length() == 0) {
                word.setVisibility(View.GONE);
            } else {
                word.setText(tipWord);
            }
            return dialog;
        }
    }
}
