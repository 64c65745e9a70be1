/*
 * Abstract listener that a connect call hands to MultipleBluetoothController, which passes it on
 * to BleBluetooth; subclasses learn when connecting starts, fails, succeeds or ends, with failures
 * carried as a BleException.
 */
package com.torvovik.blecore.callback;

import android.bluetooth.BluetoothGatt;

import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;

/**
 * 连接回调，全部在主线程回调
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
