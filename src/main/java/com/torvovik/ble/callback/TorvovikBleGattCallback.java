/*
 * Reports the stages of a device connection: the attempt started, a failure with its cause,
 * success with the GATT handle and status, and disconnection with a flag for whether it was
 * actively requested.
 */
package com.torvovik.ble.callback;

import android.bluetooth.BluetoothGatt;

import com.torvovik.blecore.exception.BleException;
import com.torvovik.device.TorvovikDevice;

/**
 * 设备连接回调
 */
public interface TorvovikBleGattCallback {

    void onStartConnect();

    void onConnectFail(TorvovikDevice torvovikDevice, BleException exception);

    void onConnectSuccess(TorvovikDevice torvovikDevice, BluetoothGatt gatt, int status);

    void onDisConnected(boolean isActiveDisConnected, TorvovikDevice torvovikDevice, BluetoothGatt gatt, int status);
}
