/*
 * BleScanner posts onScanStarted and onScanFinished to the main looper and calls onScanning from
 * main-thread work, once per new MAC within a scan.
 */
package com.torvovik.blecore.callback;

import com.torvovik.blecore.data.BleDevice;

import java.util.List;

/**
 * 扫描回调，全部在主线程回调
 */
public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /**
     * 每个符合扫描规则的设备只回调一次
     */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
