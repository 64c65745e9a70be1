/*
 * A thin facade over Building. Every instance method calls the matching method on
 * Building.getInstance() without adding logic, so connections, scan rules and settings are held
 * there, not here. The configuration setters return this, so they can be chained, as in
 * enableLog(true).setSplitWriteNum(n).setOperateTimeout(t).
 */
package com.torvovik.blecore;

import android.app.Application;

import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.scan.BleScanRuleConfig;

/**
 * 驱动和 App 使用的 BLE 入口，全部委托给 {@link Building}（同一份状态）
 */
public class BleManager {

    private BleManager() {
    }

    public static BleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final BleManager INSTANCE = new BleManager();
    }

    /**
     * Building is looked up on each call, not cached, so this class keeps no state of its own.
     */
    private static Building core() {
        return Building.getInstance();
    }

    public void init(Application application) {
        core().init(application);
    }

    public boolean isSupportBle() {
        return core().isSupportBle();
    }

    public void enableBluetooth() {
        core().enableBluetooth();
    }

    public BleManager enableLog(boolean enable) {
        core().enableLog(enable);
        // Returns this so the call can be chained with the other setters.
        return this;
    }

    /**
     * count and interval are passed through unchanged, and Building decides how they are used.
     */
    public BleManager setReConnectCount(int count, long interval) {
        core().setReConnectCount(count, interval);
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        core().setSplitWriteNum(num);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        core().setConnectOverTime(time);
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        core().setOperateTimeout(timeout);
        return this;
    }

    /**
     * Returns void, unlike the setters above, so it cannot be chained.
     */
    public void initScanRule(BleScanRuleConfig config) {
        core().initScanRule(config);
    }

    /**
     * The callback receives raw BleDevice results. TorvovikBleScanCallback.getScanCallback can
     * supply one that converts and filters them.
     */
    public void scan(BleScanCallback callback) {
        core().scan(callback);
    }

    public void cancelScan() {
        core().cancelScan();
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        core().connect(bleDevice, callback);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return core().isConnected(bleDevice);
    }

    /**
     * Both this and BleCoreManager.notify end in the same Building method.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        core().notify(bleDevice, serviceUuid, charUuid, callback);
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String charUuid) {
        return core().stopNotify(bleDevice, serviceUuid, charUuid);
    }

    public void read(BleDevice bleDevice, String serviceUuid, String charUuid, BleReadCallback callback) {
        core().read(bleDevice, serviceUuid, charUuid, callback);
    }

    public void write(BleDevice bleDevice, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        core().write(bleDevice, serviceUuid, charUuid, data, callback);
    }

    public void disconnect(BleDevice bleDevice) {
        core().disconnect(bleDevice);
    }

    public void release(BleDevice bleDevice) {
        core().release(bleDevice);
    }

    public void disconnectAllDevice() {
        core().disconnectAllDevice();
    }

    public void destroy() {
        core().destroy();
    }
}
