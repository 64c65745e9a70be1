package com.torvovik.ble.callback;

import com.torvovik.blecore.exception.BleException;

/**
 * 设备 RTC 时钟回调
 */
public interface RtcTimeCallback {

    /**
     * @param time 设备时间，毫秒时间戳
     */
    void onRtcTime(long time);

    void onFailure(BleException exception);
}
