/*
 * Reports write progress as current out of total together with the bytes just written, or reports
 * the failure.
 */
package com.torvovik.ble.callback;

import com.torvovik.blecore.exception.BleException;

/**
 * 写指令回调
 */
public interface TorvovikBleWriteCallback {

    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);
}
