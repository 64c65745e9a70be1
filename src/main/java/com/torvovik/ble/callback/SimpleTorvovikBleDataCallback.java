/*
 * Implements every data callback method with an empty body. A subclass overrides only the events
 * it cares about, and the rest are ignored.
 */
package com.torvovik.ble.callback;

import com.torvovik.blecore.exception.BleException;

/**
 * 数据回调的空实现，只需覆写关心的方法
 */
public class SimpleTorvovikBleDataCallback implements TorvovikBleDataCallback {

    @Override
    public void onDataSuccess() {
    }

    @Override
    public void onDataFailure(BleException exception) {
    }

    @Override
    public void onDataChanged(byte[] data) {
    }

    @Override
    public void onDataProgress(float progress) {
    }
}
