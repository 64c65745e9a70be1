/*
 * Supplies default behaviour for device types. connect goes through BleManager and forwards each
 * BleGattCallback event to the Torvovik callback, wrapping the BleDevice with
 * TorvovikDevice.create. The optional operations (data, writes, offline records, clock, battery)
 * report an OtherException through their callback unless a subclass overrides them. Subclasses
 * assign the converter field, which getRecordData delegates to. The keepData flag they pass to the
 * converter is also held here.
 */
package com.torvovik.device;

import android.bluetooth.BluetoothGatt;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.ble.callback.RtcTimeCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.exception.OtherException;

abstract class SimpleTorvovikDevice implements ITorvovikDevice {
    @Override
    public void connect(BleDevice device, final TorvovikBleGattCallback callback) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                callback.onStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                callback.onConnectFail(TorvovikDevice.create(bleDevice), exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Success goes through notifyConnectSuccess, which a subclass in this package can
                // override to change what happens once the link is up.
                notifyConnectSuccess(bleDevice, gatt, status, callback);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                callback.onDisConnected(isActiveDisConnected, TorvovikDevice.create(bleDevice), gatt, status);
            }
        });
    }

    /**
     * Package-private and non-final, so same-package subclasses may override it; the default only
     * reports success with the wrapped device.
     */
    void notifyConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status, TorvovikBleGattCallback callback) {
        callback.onConnectSuccess(TorvovikDevice.create(bleDevice), gatt, status);
    }

    @Override
    public void disConnect(BleDevice device) {
        // Disconnects first, then has BleManager release the device.
        BleManager.getInstance().disconnect(device);
        BleManager.getInstance().release(device);
    }

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_unknown_device;
    }

    @Override
    public void getData(@NonNull DataProvider provider, BleDevice device, TorvovikBleDataCallback callback) {
        // The three-argument form always starts a non-continuous read, which in SimpleBLE and
        // WeCardioLTS resets progress to zero.
        getData(provider, device, callback, false);
    }

    @Override
    public void getData(@NonNull DataProvider provider, BleDevice device, TorvovikBleDataCallback callback, boolean continuous) {
        // Devices without streaming get the failure delivered synchronously through the callback
        // rather than as a thrown exception.
        callback.onDataFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void getDataPartTwo(@NonNull DataProvider provider, BleDevice device) {
    }

    @Override
    public boolean hasDataPartTwo() {
        return false;
    }

    @Override
    public boolean isReverse() {
        // Defaults to true; WeCardioLTS overrides it to return false.
        return true;
    }

    @Override
    public void write(BleDevice device, int type, TorvovikBleWriteCallback callback) {
        callback.onWriteFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void getOfflineNumber(@NonNull DataProvider provider, BleDevice device, TorvovikBleDataCallback callback) {
        callback.onDataFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void getOfflineData(BleDevice device, TorvovikBleWriteCallback callback) {
        callback.onWriteFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void getRtcTime(BleDevice device, RtcTimeCallback callback) {
        callback.onFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void setRtcTime(BleDevice device, long time, TorvovikBleWriteCallback callback) {
        callback.onWriteFailure(new OtherException("this device not support this method"));
    }

    @Override
    public void getBattery(BleDevice device, BatteryCallback callback) {
        callback.onError(new OtherException("this device not support this method"));
    }

    /**
     * Assigned in the normal and Parcel constructors of SimpleBLE and WeCardioLTS; if still null,
     * getRecordData throws a NullPointerException.
     */
    protected IConverter converter;

    @Override
    public byte[] getRecordData(@NonNull DataProvider provider) {
        // Delegates entirely to the converter, which for WeCardioLTS builds the record once and
        // caches it in the provider.
        return converter.getRecordData(provider);
    }

    /**
     * Defaults to true and is the last argument of every converter.convert call in the subclasses
     * shown.
     */
    protected boolean keepData = true;

    @Override
    public boolean isKeepData() {
        return keepData;
    }

    @Override
    public void setKeepData(boolean keepData) {
        this.keepData = keepData;
    }

}
