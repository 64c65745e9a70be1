/*
 * Returns a device battery reading as a percentage, or the BLE error that prevented the reading.
 */
package com.torvovik.ble.callback;

import com.torvovik.blecore.exception.BleException;

/**
 * 电量回调
 */
public interface BatteryCallback {

    /**
     * @param battery 电量百分比 0..100
     */
    void onSuccess(int battery);

    void onError(BleException exception);
}
