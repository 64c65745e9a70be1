/*
 * Holds process-wide BLE settings and the Android Bluetooth handles, and forwards scan, connect,
 * notify, read and write requests to BleScanner and to one shared MultipleBluetoothController.
 * init must run first. Until it does, context and adapter are null, so isBlueEnable is false and
 * scan and connect report failure. Failures detected here are posted to the main-thread handler,
 * so even these callbacks arrive later on the main thread instead of inside the call. Timeout,
 * retry and packet-size settings are plain fields that BleBluetooth reads each time it starts an
 * attempt or an operation, so a change applies to work that starts after it.
 */
package com.torvovik.blecore;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvovik.blecore.bluetooth.BleBluetooth;
import com.torvovik.blecore.bluetooth.MultipleBluetoothController;
import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.data.BleScanState;
import com.torvovik.blecore.exception.OtherException;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.torvovik.blecore.scan.BleScanner;

import java.util.List;

/**
 * BLE 核心管理：一份配置、一个扫描器、一张连接表。{@link BleManager} 和 {@link BleCoreManager}
 * 都委托到这里，所以它们看到的是同一个状态。
 */
public class Building {

    private static final String TAG = "Building";

    private Building() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation happen once even under concurrent calls.
     */
    public static Building getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final Building INSTANCE = new Building();
    }

    /**
     * Used only to post failure callbacks, so callers get them on the main thread like the
     * callbacks BleBluetooth delivers.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Application context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Replaced whole by initScanRule; scan and connect read it at call time, so connect's
     * autoConnect flag comes from the config current at that moment.
     */
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig();
    private final MultipleBluetoothController multipleBluetoothController = new MultipleBluetoothController();

    private int maxConnectCount = 7;
    /**
     * Milliseconds; BleBluetooth posts each operation's timeout with this delay.
     */
    private int operateTimeout = 5000;
    /**
     * Number of extra attempts after a failed connect; 0 means one attempt only.
     */
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    /**
     * Bytes per packet when a write is split.
     */
    private int splitWriteNum = 20;
    /**
     * Milliseconds allowed per connect attempt, covering both the link and service discovery.
     */
    private long connectOverTime = 10000;
    private boolean logEnabled;

    /**
     * 只在第一次调用（或 destroy 之后的第一次）时生效
     */
    public void init(Application application) {
        // A second init without destroy, or a null application, changes nothing.
        if (context != null || application == null) {
            return;
        }
        context = application;
        bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        // If the system service is missing, the adapter stays null and every adapter-dependent
        // check reports false.
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    public Context getappContext() {
        return context;
    }

    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRuleConfig;
    }

    public MultipleBluetoothController getMultipleBluetoothController() {
        return multipleBluetoothController;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }

    public Building setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public Building setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public int getReConnectCount() {
        return reConnectCount;
    }

    public long getReConnectInterval() {
        return reConnectInterval;
    }

    public Building setReConnectCount(int count, long interval) {
        // Negative values are clamped, not rejected: setReConnectCount(-3, -100) stores 0 retries
        // and a 0 ms interval.
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    public int getSplitWriteNum() {
        return splitWriteNum;
    }

    public Building setSplitWriteNum(int num) {
        // Non-positive sizes are ignored: setSplitWriteNum(0) keeps the previous value, 20 by
        // default.
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    public long getConnectOverTime() {
        return connectOverTime;
    }

    public Building setConnectOverTime(long time) {
        // Same rule as setSplitWriteNum: a zero or negative timeout keeps the previous value.
        if (time > 0) {
            connectOverTime = time;
        }
        return this;
    }

    public Building enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    private void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    // ---------------------------------------------------------------- adapter

    public boolean isSupportBle() {
        // False before init or after destroy, since context and adapter are then null.
        return context != null && bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @SuppressWarnings("deprecation")
    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    @SuppressWarnings("deprecation")
    public void disableBluetooth() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    // ---------------------------------------------------------------- scan

    /**
     * 按当前扫描规则扫描。蓝牙未开启或已在扫描时回调 onScanStarted(false)
     */
    public void scan(final BleScanCallback callback) {
        // A null callback is rejected synchronously, while a disabled adapter is reported
        // asynchronously through onScanStarted(false).
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be null");
        }
        if (!isBlueEnable()) {
            log("scan: bluetooth not enabled");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        BleScanner.getInstance().scan(scanRuleConfig, callback);
    }

    public void cancelScan() {
        BleScanner.getInstance().stopLeScan();
    }

    public BleScanState getScanState() {
        return BleScanner.getInstance().getScanState();
    }

    // ---------------------------------------------------------------- connection

    /**
     * 连接并发现服务，成功后在主线程回调。按 setReConnectCount 重连，按 setConnectOverTime 超时。
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be null");
        }
        // The adapter check comes first, so with Bluetooth off and a null device the reported
        // reason is "bluetooth not enabled".
        final String error;
        if (!isBlueEnable()) {
            error = "bluetooth not enabled";
        } else if (bleDevice == null || bleDevice.getDevice() == null) {
            error = "no device to connect";
        } else {
            error = null;
        }
        if (error != null) {
            log("connect: " + error);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new OtherException(error));
                }
            });
            return;
        }
        log("connect " + bleDevice.getMac());
        // Passes the auto-connect flag from the current scan rule config.
        multipleBluetoothController.connect(bleDevice, scanRuleConfig.isAutoConnect(), callback);
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String charUuid, final BleNotifyCallback callback) {
        // A false return from the controller is reported to the caller as "device not connected",
        // on the main thread.
        if (!multipleBluetoothController.notify(bleDevice, serviceUuid, charUuid, callback)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(new OtherException("device not connected"));
                }
            });
        }
    }

    /**
     * @return false 表示设备未连接
     */
    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String charUuid) {
        return multipleBluetoothController.stopNotify(bleDevice, serviceUuid, charUuid);
    }

    public void read(BleDevice bleDevice, String serviceUuid, String charUuid, final BleReadCallback callback) {
        if (!multipleBluetoothController.read(bleDevice, serviceUuid, charUuid, callback)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReadFailure(new OtherException("device not connected"));
                }
            });
        }
    }

    /**
     * 写特征值，按 setSplitWriteNum 分包依次写入
     */
    public void write(BleDevice bleDevice, String serviceUuid, String charUuid, byte[] data, final BleWriteCallback callback) {
        // Checked before the connection, so empty data is reported as "nothing to write" even for
        // a disconnected device.
        if (data == null || data.length == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException("nothing to write"));
                }
            });
            return;
        }
        if (!multipleBluetoothController.write(bleDevice, serviceUuid, charUuid, data, callback)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException("device not connected"));
                }
            });
        }
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        // Null when the controller has no BleBluetooth for this device.
        return bleBluetooth == null ? null : bleBluetooth.getBluetoothGatt();
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        BluetoothGatt gatt = getBluetoothGatt(bleDevice);
        return gatt == null ? null : gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        // The service must be non-null; no null check is made here.
        return service.getCharacteristics();
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        multipleBluetoothController.removeConnectGattCallback(bleDevice);
    }

    public BleBluetooth getBleBluetooth(BleDevice bleDevice) {
        return multipleBluetoothController.getBleBluetooth(bleDevice);
    }

    public List<BleDevice> getAllConnectedDevice() {
        return multipleBluetoothController.getDeviceList();
    }

    /**
     * @return {@link BluetoothProfile} 的 STATE_DISCONNECTED、STATE_CONNECTING 或 STATE_CONNECTED
     */
    public int getConnectState(BleDevice bleDevice) {
        return multipleBluetoothController.getConnectState(bleDevice);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return getConnectState(bleDevice) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnected(String mac) {
        // Linear search over the connected list, comparing MAC strings without regard to case.
        for (BleDevice bleDevice : getAllConnectedDevice()) {
            if (bleDevice.getMac().equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    public void disconnect(BleDevice bleDevice) {
        multipleBluetoothController.disconnect(bleDevice);
    }

    /**
     * 断开后丢掉这台设备的回调和连接表里的记录
     */
    public void release(BleDevice bleDevice) {
        multipleBluetoothController.release(bleDevice);
    }

    public void disconnectAllDevice() {
        multipleBluetoothController.disconnectAllDevice();
    }

    /**
     * 释放管理器：停止扫描，断开并释放全部设备，丢掉 init 取得的上下文和蓝牙适配器，
     * 之后可以重新 init。
     */
    public void destroy() {
        // Scanning stops before the controller is torn down; scan rule config and numeric settings
        // are kept and survive a later init.
        cancelScan();
        multipleBluetoothController.destroy();
        context = null;
        bluetoothManager = null;
        bluetoothAdapter = null;
    }
}
