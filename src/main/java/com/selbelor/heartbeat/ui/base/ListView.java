package com.selbelor.heartbeat.ui.base;

import java.util.ArrayList;

/**
 * A paged list screen: page 1 replaces the rows, later pages append them.
 */
public interface ListView<T> {

    void setListData(ArrayList<T> list);

    void addListData(ArrayList<T> list);

    /**
     * false when the last page has been loaded.
     */
    void setLoadMoreEnable(boolean enable);

    /**
     * Stops the refresh and load-more spinners.
     */
    void refreshorLoadMoreComplete(boolean success);
}
