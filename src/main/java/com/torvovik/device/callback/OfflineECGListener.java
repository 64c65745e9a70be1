package com.torvovik.device.callback;

/**
 * 离线心电数据监听
 */
public interface OfflineECGListener {

    /**
     * @param number 离线记录条数
     */
    void onOfflineNumber(int number);

    void onDataStart();

    void onDataProgress(float progress);

    /**
     * @param timestamp 记录开始时间，毫秒
     * @param data      记录数据
     */
    void onDataEnd(long timestamp, byte[] data);
}
