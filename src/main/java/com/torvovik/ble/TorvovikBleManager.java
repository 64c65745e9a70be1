/*
 * Exposes a single app-wide entry point for Bluetooth LE work on Torvovik devices, from scanning
 * and connection settings to GATT lookups and disconnection. Most methods forward to the Building
 * singleton, and scan control and scan state also go through BleScanner. Device-based methods
 * unwrap the TorvovikDevice into its underlying BLE device first. Call init once with the
 * Application before scanning, because it sets the default scan rule that setScanTimeOut later
 * copies. Setters return this so that they can be chained.
 */
package com.torvovik.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.torvovik.ble.callback.TorvovikBleScanCallback;
import com.torvovik.blecore.Building;
import com.torvovik.blecore.bluetooth.BleBluetooth;
import com.torvovik.blecore.bluetooth.MultipleBluetoothController;
import com.torvovik.blecore.data.BleScanState;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.torvovik.blecore.scan.BleScanner;
import com.torvovik.device.TorvovikDevice;
import com.torvovik.device.TorvovikDeviceType;

import java.util.List;

public class TorvovikBleManager {
    private TorvovikBleManager() {
    }

    public static TorvovikBleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder class only on the first getInstance call, so the single
     * manager is created lazily and only once.
     */
    private static class InstanceHolder {
        private final static TorvovikBleManager INSTANCE = new TorvovikBleManager();
    }


    public void init(Application application) {
        // A null application is ignored, and so is a repeat call once Building already holds an
        // app context, so the defaults below are not reapplied over later custom settings.
        if (application == null || Building.getInstance().getappContext() != null) {
            return;
        }
        // Building receives the application first, and only then are the scan rule and connection
        // settings applied to it.
        Building.getInstance().init(application);
        //自定义扫描规则配置
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, TorvovikDeviceType.SUMMARY)   // 只扫描指定广播名的设备
                .setScanTimeOut(15000L)              // 扫描超时时间
                .build();
        Building.getInstance().initScanRule(scanRuleConfig);
        // The one-argument overload is used here, so the result is 10 reconnect attempts 5000 ms
        // apart and a 15000 ms connect timeout.
        setReConnectCount(10)
                .setConnectOverTime(15000L);
    }

    /**
     * Only this overload forwards to Building, and the one-argument form delegates to it.
     */
    public TorvovikBleManager setReConnectCount(int reConnectCount, long reConnectInterval) {
        Building.getInstance().setReConnectCount(reConnectCount, reConnectInterval);
        return this;
    }

    public void initScanRule(BleScanRuleConfig scanRuleConfig) {
        Building.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 设置扫描超时时间
     */
    public void setScanTimeOut(long timeOut) {
        // Precondition: a scan rule must already exist, for example one set by init, because its
        // fields are read directly.
        BleScanRuleConfig oldRule = Building.getInstance().getScanRuleConfig();
        // The rule is rebuilt from the current one with the timeout as the only change. For
        // example, after init, setScanTimeOut(30000L) keeps the fuzzy SUMMARY name filter and
        // stops scans after 30 s.
        BleScanRuleConfig newRule = new BleScanRuleConfig.Builder()
                .setAutoConnect(oldRule.isAutoConnect())                         // 连接时的autoConnect参数
                .setDeviceName(oldRule.isFuzzy(), oldRule.getDeviceNames())  // 只扫描指定广播名的设备
                .setDeviceMac(oldRule.getDeviceMac())                        // 只扫描指定mac的设备
                .setServiceUuids(oldRule.getServiceUuids())                  // 只扫描指定的服务的设备
                .setScanTimeOut(timeOut)                                              // 扫描超时时间
                .build();
        Building.getInstance().initScanRule(newRule);
    }


    public Context getContext() {
        return Building.getInstance().getappContext();
    }

    public BluetoothManager getBluetoothManager() {
        return Building.getInstance().getBluetoothManager();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return Building.getInstance().getBluetoothAdapter();
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return Building.getInstance().getScanRuleConfig();
    }

    public MultipleBluetoothController getMultipleBluetoothController() {
        return Building.getInstance().getMultipleBluetoothController();
    }

    public int getMaxConnectCount() {
        return Building.getInstance().getMaxConnectCount();
    }

    public TorvovikBleManager setMaxConnectCount(int maxConnectCount) {
        Building.getInstance().setMaxConnectCount(maxConnectCount);
        return this;
    }

    public int getOperateTimeout() {
        return Building.getInstance().getOperateTimeout();
    }

    public TorvovikBleManager setOperateTimeout(int operateTimeout) {
        Building.getInstance().setOperateTimeout(operateTimeout);
        return this;
    }

    public int getReConnectCount() {
        return Building.getInstance().getReConnectCount();
    }

    public TorvovikBleManager setReConnectCount(int reConnectCount) {
        // Callers that give no interval get 5000 ms between reconnect attempts.
        return setReConnectCount(reConnectCount, 5000L);
    }

    public long getReConnectInterval() {
        return Building.getInstance().getReConnectInterval();
    }

    public int getSplitWriteNum() {
        return Building.getInstance().getSplitWriteNum();
    }

    public TorvovikBleManager setSplitWriteNum(int splitWriteNum) {
        Building.getInstance().setSplitWriteNum(splitWriteNum);
        return this;
    }

    public long getConnectOverTime() {
        return Building.getInstance().getConnectOverTime();
    }

    public TorvovikBleManager setConnectOverTime(long connectOverTime) {
        Building.getInstance().setConnectOverTime(connectOverTime);
        return this;
    }

    public TorvovikBleManager enableLog(boolean enable) {
        Building.getInstance().enableLog(enable);
        return this;
    }

    public void scan(TorvovikBleScanCallback callback) {
        // A scan request made while a scan is running is dropped, and its callback is never
        // registered.
        if (Building.getInstance().getScanState() != BleScanState.STATE_SCANNING) {
            Building.getInstance().scan(callback.getScanCallback());
        }
    }

    public void cancelScan() {
        // Stopping only happens while scanning, and it goes straight to BleScanner rather than
        // through Building.
        if (Building.getInstance().getScanState() == BleScanState.STATE_SCANNING) {
            BleScanner.getInstance().stopLeScan();
        }
    }

    public boolean isSupportBle() {
        return Building.getInstance().isSupportBle();
    }

    public void enableBluetooth() {
        Building.getInstance().enableBluetooth();
    }

    public void disableBluetooth() {
        Building.getInstance().disableBluetooth();
    }

    public boolean isBlueEnable() {
        return Building.getInstance().isBlueEnable();
    }


    /**
     * 获取蓝牙bluetoothGatt
     */
    public BluetoothGatt getBluetoothGatt(TorvovikDevice bleDevice) {
        // The device-taking methods here and below call getBleDevice on their argument, so it must
        // not be null.
        return Building.getInstance().getBluetoothGatt(bleDevice.getBleDevice());
    }

    /**
     * 获取蓝牙Gatt服务列表
     */
    public List<BluetoothGattService> getBluetoothGattServices(TorvovikDevice bleDevice) {
        return Building.getInstance().getBluetoothGattServices(bleDevice.getBleDevice());
    }

    /**
     * 获取蓝牙Gatt服务特征值列表
     */
    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService gattService) {
        return Building.getInstance().getBluetoothGattCharacteristics(gattService);
    }

    /**
     * 移除设备的连接回调
     */
    public void removeConnectGattCallback(TorvovikDevice bleDevice) {
        Building.getInstance().removeConnectGattCallback(bleDevice.getBleDevice());
    }


    public void clearCharacterCallback(TorvovikDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        // Null means Building has no BleBluetooth for this device, and then there are no
        // characteristic callbacks to clear.
        if (bleBluetooth != null) {
            bleBluetooth.clearCharacterCallback();
        }
    }

    public BleBluetooth getBleBluetooth(TorvovikDevice bleDevice) {
        return Building.getInstance().getBleBluetooth(bleDevice.getBleDevice());
    }

    public BleScanState getScanSate() {
        // This reads BleScanner's state, while scan and cancelScan check the state reported by
        // Building.
        return BleScanner.getInstance().getScanState();
    }

    /**
     * 获取当前连接成功的所有设备
     */
    public List<TorvovikDevice> getAllConnectedDevice() {
        // Wraps the raw connected devices into TorvovikDevice objects through TorvovikDevice.create.
        return TorvovikDevice.create(Building.getInstance().getAllConnectedDevice());
    }

    /**
     * 获取连接状态
     */
    public int getConnectState(TorvovikDevice device) {
        return Building.getInstance().getConnectState(device.getBleDevice());
    }

    public boolean isConnected(TorvovikDevice device) {
        return Building.getInstance().isConnected(device.getBleDevice());
    }

    public boolean isConnected(String bleAddress) {
        return Building.getInstance().isConnected(bleAddress);
    }

    public void disconnect(TorvovikDevice device) {
        Building.getInstance().disconnect(device.getBleDevice());
    }

    public void disconnectAllDevice() {
        Building.getInstance().disconnectAllDevice();
    }

    public void destroy() {
        Building.getInstance().destroy();
    }
}
