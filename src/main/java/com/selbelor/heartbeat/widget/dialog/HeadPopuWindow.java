/*
 * A cancelable bottom-sheet dialog that shows whatever view the caller passes in. It uses the
 * ActionSheetDialogStyle theme and the bottomDialog window animation. It sits at the bottom of the
 * screen, spans the full width at its content's height, and closes when touched outside.
 */
package com.selbelor.heartbeat.widget.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.selbelor.heartbeat.R;

/**
 * 文件描述: 弹出窗口
 */
public class HeadPopuWindow extends Dialog {

    /**
     * 上下文内容
     */
    Context context;

    public HeadPopuWindow(Context context, View view) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        //设置显示的位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.bottomDialog);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }
}
