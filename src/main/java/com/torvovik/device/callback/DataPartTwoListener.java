package com.torvovik.device.callback;

/**
 * 心电 part two 数据监听
 */
public interface DataPartTwoListener {

    void onDataStart();

    /**
     * @param progress 进度 0..1
     */
    void onDataProgress(float progress);

    void onDataEnd(boolean success);
}
