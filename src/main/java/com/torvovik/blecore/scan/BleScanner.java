/*
 * Runs one LE scan at a time from a lazily created singleton, with state, rule, callback, scanner
 * and results guarded by this object's lock. scan claims the scanning state, reports onScanStarted
 * on the main looper and starts the system scan with service UUID filters. Each system result is
 * posted to the main looper, where onFound applies the MAC and name rules, drops repeated MACs and
 * reports new devices. stopLeScan, reached by timeout, scan failure or the caller, returns to idle
 * once per scan and posts the collected devices to onScanFinished.
 */
package com.torvovik.blecore.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.torvovik.blecore.Building;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.data.BleScanState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE 扫描器。可在任意线程开始和停止；扫描回调都在主线程。
 * 服务 UUID 交给系统过滤，广播名和 MAC 在这里按规则过滤，同一个设备只上报一次。
 */
public class BleScanner {

    private BleScanner() {
    }

    public static BleScanner getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BleScanner INSTANCE = new BleScanner();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanRuleConfig rule;
    private BleScanCallback callback;
    private BluetoothLeScanner leScanner;
    private final List<BleDevice> results = new ArrayList<>();

    /**
     * Posted with the scan timeout; stopLeScan removes it so a timer left over from an earlier
     * scan cannot stop a later one.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Posting moves result handling onto the main thread, whatever thread the system calls
            // back on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(result);
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> scanResults) {
            for (ScanResult result : scanResults) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends the session the same way a stop does, reporting whatever was
            // found so far.
            stopLeScan();
        }
    };

    public void scan(BleScanRuleConfig scanRule, final BleScanCallback scanCallback) {
        boolean started = false;
        synchronized (this) {
            BluetoothAdapter adapter = Building.getInstance().getBluetoothAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            // A second scan while one runs, or a missing adapter or LE scanner, leaves all state
            // untouched and reports onScanStarted(false) on the caller's own callback.
            if (scanState != BleScanState.STATE_SCANNING && scanner != null) {
                rule = scanRule;
                callback = scanCallback;
                leScanner = scanner;
                results.clear();
                scanState = BleScanState.STATE_SCANNING;
                started = true;
            }
        }
        final boolean success = started;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanCallback.onScanStarted(success);
            }
        });
        if (!started) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        leScanner.startScan(buildFilters(scanRule.getServiceUuids()), settings, leScanCallback);
        // A timeout of zero or less leaves the scan running until stopLeScan is called.
        if (scanRule.getScanTimeOut() > 0) {
            mainHandler.postDelayed(timeoutRunnable, scanRule.getScanTimeOut());
        }
    }

    private static List<ScanFilter> buildFilters(UUID[] uuids) {
        // Null means no system-side filter, so every advertiser is delivered; with several UUIDs a
        // device matching any one filter is delivered.
        if (uuids == null || uuids.length == 0) {
            return null;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : uuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        return filters;
    }

    private void onFound(ScanResult result) {
        BleDevice found;
        BleScanCallback current;
        synchronized (this) {
            // Results posted before a stop but handled after it are dropped here.
            if (scanState != BleScanState.STATE_SCANNING) {
                return;
            }
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            ScanRecord record = result.getScanRecord();
            // Falls back to the advertised name in the scan record when the device's own name is
            // empty.
            if (TextUtils.isEmpty(name) && record != null) {
                name = record.getDeviceName();
            }
            if (!matches(device.getAddress(), name)) {
                return;
            }
            // Duplicate check by MAC ignoring case, as a linear pass over this scan's results.
            for (BleDevice bleDevice : results) {
                if (bleDevice.getMac().equalsIgnoreCase(device.getAddress())) {
                    return;
                }
            }
            found = new BleDevice(device, name);
            results.add(found);
            // The callback is captured under the lock and called outside it, so onScanning may
            // itself call stopLeScan or scan.
            current = callback;
        }
        current.onScanning(found);
    }

    private boolean matches(String mac, String name) {
        // The MAC rule is checked first; a null or empty rule MAC accepts any address.
        if (!TextUtils.isEmpty(rule.getDeviceMac()) && !rule.getDeviceMac().equalsIgnoreCase(mac)) {
            return false;
        }
        String[] names = rule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String wanted : names) {
            if (wanted == null) {
                continue;
            }
            // With the rule name WeCardio STD, fuzzy mode accepts WeCardio STDF while exact mode
            // rejects it; both modes are case-sensitive.
            if (rule.isFuzzy() ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 停止扫描，并以已找到的设备回调 onScanFinished；没有在扫描时什么也不做
     */
    public void stopLeScan() {
        final BleScanCallback finishedCallback;
        final List<BleDevice> found;
        synchronized (this) {
            if (scanState != BleScanState.STATE_SCANNING) {
                return;
            }
            scanState = BleScanState.STATE_IDLE;
            mainHandler.removeCallbacks(timeoutRunnable);
            finishedCallback = callback;
            // Results are copied and the callback cleared under the lock, so the posted finish
            // sees a stable list even if a new scan starts right away.
            found = new ArrayList<>(results);
            callback = null;
            results.clear();
        }
        try {
            leScanner.stopScan(leScanCallback);
        } catch (IllegalStateException e) {
            // 蓝牙已关闭，系统那边的扫描已经结束
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishedCallback.onScanFinished(found);
            }
        });
    }

    public synchronized BleScanState getScanState() {
        return scanState;
    }
}
