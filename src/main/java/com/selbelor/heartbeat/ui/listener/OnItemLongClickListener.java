/*
 * Callback for a long press on a list item, giving the item and its position.
 */
package com.selbelor.heartbeat.ui.listener;

public interface OnItemLongClickListener<T> {

    public void onItemLongClick(T patient, int position);
}
