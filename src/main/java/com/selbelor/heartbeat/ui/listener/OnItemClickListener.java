package com.selbelor.heartbeat.ui.listener;

import android.view.View;

/**
 * T is the row's item type, passed as bean together with its position.
 */
public interface OnItemClickListener<T> {
    /**
     *
     * @param view 点击的View
     * @param position 点击的位置
     */
    public void onItemClick(View view, int position, T bean);

}
