/*
 * Adapts the core BLE scanner's callback to one that deals in TorvovikDevice. getScanCallback
 * returns an anonymous BleScanCallback to hand to the scanner. It passes the start result through
 * unchanged and converts each found device and the final list. Devices with no name, or ones that
 * TorvovikDevice.create rejects with IllegalArgumentException, are dropped.
 */
package com.torvovik.ble.callback;

import android.text.TextUtils;

import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.device.TorvovikDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描回调，只上报能识别的波形设备
 */
public abstract class TorvovikBleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(TorvovikDevice torvovikDevice);

    public abstract void onScanFinished(List<TorvovikDevice> torvovikDevices);

    /**
     * 转换为底层扫描回调，不认识的设备名直接跳过
     */
    public BleScanCallback getScanCallback() {
        // Each call creates a new adapter bound to this instance.
        return new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                TorvovikBleScanCallback.this.onScanStarted(success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                TorvovikDevice device = toTorvovikDevice(bleDevice);
                // An unrecognized device produces no onScanning call at all.
                if (device != null) {
                    TorvovikBleScanCallback.this.onScanning(device);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // A list is always delivered, empty when the scanner passes null or nothing
                // matches.
                List<TorvovikDevice> devices = new ArrayList<>();
                if (scanResultList != null) {
                    for (BleDevice bleDevice : scanResultList) {
                        TorvovikDevice device = toTorvovikDevice(bleDevice);
                        if (device != null) {
                            devices.add(device);
                        }
                    }
                }
                TorvovikBleScanCallback.this.onScanFinished(devices);
            }
        };
    }

    private static TorvovikDevice toTorvovikDevice(BleDevice bleDevice) {
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getName())) {
            return null;
        }
        try {
            return TorvovikDevice.create(bleDevice);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
