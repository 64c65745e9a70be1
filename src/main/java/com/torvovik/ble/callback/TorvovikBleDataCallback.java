/*
 * Receives the stages of a device data stream: the subscription result, each raw packet, and the
 * number of seconds received so far.
 */
package com.torvovik.ble.callback;

import com.torvovik.blecore.exception.BleException;

/**
 * 设备数据回调
 */
public interface TorvovikBleDataCallback {

    /**
     * 订阅成功（并已写入开始指令），不代表已收到数据
     */
    void onDataSuccess();

    void onDataFailure(BleException exception);

    /**
     * 收到一包原始数据
     */
    void onDataChanged(byte[] data);

    /**
     * 已接收数据的时长，单位秒
     */
    void onDataProgress(float progress);
}
