/*
 * Keeps one BleBluetooth per MAC address in an access-ordered map guarded by this object's lock,
 * so iteration runs from the least to the most recently looked-up entry. connect reuses or creates
 * the entry, first evicting the least recently used ones to stay within the configured maximum.
 * The GATT operation methods look up only connected entries and forward to them. Most calls into
 * BleBluetooth run outside the lock after a lookup or snapshot; eviction disconnects and releases
 * while the lock is still held.
 */
package com.torvovik.blecore.bluetooth;

import android.bluetooth.BluetoothProfile;

import com.torvovik.blecore.Building;
import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 MAC 地址管理正在连接和已连接的设备。超过最大连接数时，最久未用的设备被断开。
 */
public class MultipleBluetoothController {

    // accessOrder = true：迭代顺序即最近最少使用的顺序
    private final LinkedHashMap<String, BleBluetooth> bleMap = new LinkedHashMap<>(16, 0.75f, true);

    public void connect(BleDevice bleDevice, boolean autoConnect, BleGattCallback callback) {
        BleBluetooth bleBluetooth;
        synchronized (this) {
            // In access-order mode get also moves an existing entry to the most recent end, so
            // reconnecting a known MAC reuses its BleBluetooth and shields it from the next
            // eviction.
            bleBluetooth = bleMap.get(bleDevice.getMac());
            if (bleBluetooth == null) {
                // Keeps the maximum minus one entries to leave room for the new one. With a
                // maximum of 3 and entries A, B, C (A least recently used), A is removed,
                // disconnected and released, and the new device brings the count back to three.
                evictOverLimit(Building.getInstance().getMaxConnectCount() - 1);
                bleBluetooth = new BleBluetooth(bleDevice);
                bleMap.put(bleDevice.getMac(), bleBluetooth);
            }
        }
        bleBluetooth.connect(autoConnect, callback);
    }

    private void evictOverLimit(int keep) {
        Iterator<Map.Entry<String, BleBluetooth>> iterator = bleMap.entrySet().iterator();
        // Walks from the eldest entry and removes through the iterator so the map is not changed
        // behind it; a keep below zero counts as zero and empties the map.
        while (bleMap.size() > Math.max(keep, 0) && iterator.hasNext()) {
            BleBluetooth eldest = iterator.next().getValue();
            iterator.remove();
            eldest.disconnect();
            eldest.release();
        }
    }

    /**
     * Removes only if the map still holds this exact instance, so a stale connection reporting
     * late cannot drop a newer BleBluetooth registered for the same MAC.
     */
    synchronized void remove(BleBluetooth bleBluetooth) {
        String mac = bleBluetooth.getDevice().getMac();
        if (bleMap.get(mac) == bleBluetooth) {
            bleMap.remove(mac);
        }
    }

    /**
     * Synchronized even though it only reads, because get on an access-ordered map reorders
     * entries; a null device yields null.
     */
    private synchronized BleBluetooth find(BleDevice bleDevice) {
        return bleDevice == null ? null : bleMap.get(bleDevice.getMac());
    }

    /**
     * @return 已连接设备的连接，未连接时为 null
     */
    public BleBluetooth getBleBluetooth(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = find(bleDevice);
        // Entries that exist but are not connected are hidden, so the operation methods below see
        // null for them.
        return bleBluetooth != null && bleBluetooth.isConnected() ? bleBluetooth : null;
    }

    public int getConnectState(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = find(bleDevice);
        return bleBluetooth == null ? BluetoothProfile.STATE_DISCONNECTED : bleBluetooth.getConnectState();
    }

    public synchronized List<BleDevice> getDeviceList() {
        List<BleDevice> devices = new ArrayList<>();
        // Iterating values does not count as access, so building this list leaves the eviction
        // order unchanged.
        for (BleBluetooth bleBluetooth : bleMap.values()) {
            if (bleBluetooth.isConnected()) {
                devices.add(bleBluetooth.getDevice());
            }
        }
        return devices;
    }

    /**
     * @return false 表示设备未连接，操作已直接以失败回调
     */
    public boolean notify(BleDevice bleDevice, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        // Returns false when there is no connected entry, and nothing is forwarded in that case.
        if (bleBluetooth == null) {
            return false;
        }
        bleBluetooth.notify(serviceUuid, charUuid, callback);
        return true;
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String charUuid) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth == null) {
            return false;
        }
        bleBluetooth.stopNotify(serviceUuid, charUuid);
        return true;
    }

    public boolean read(BleDevice bleDevice, String serviceUuid, String charUuid, BleReadCallback callback) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth == null) {
            return false;
        }
        bleBluetooth.read(serviceUuid, charUuid, callback);
        return true;
    }

    public boolean write(BleDevice bleDevice, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth == null) {
            return false;
        }
        bleBluetooth.write(serviceUuid, charUuid, data, callback);
        return true;
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = find(bleDevice);
        if (bleBluetooth != null) {
            bleBluetooth.removeConnectGattCallback();
        }
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = find(bleDevice);
        if (bleBluetooth != null) {
            bleBluetooth.disconnect();
        }
    }

    public void release(BleDevice bleDevice) {
        BleBluetooth bleBluetooth;
        synchronized (this) {
            // Removing under the lock and releasing afterwards means a later connect for this MAC
            // creates a fresh BleBluetooth.
            bleBluetooth = bleDevice == null ? null : bleMap.remove(bleDevice.getMac());
        }
        if (bleBluetooth != null) {
            bleBluetooth.release();
        }
    }

    public void disconnectAllDevice() {
        List<BleBluetooth> all;
        synchronized (this) {
            // Copies the values so disconnect runs outside the lock; the entries stay in the map.
            all = new ArrayList<>(bleMap.values());
        }
        for (BleBluetooth bleBluetooth : all) {
            bleBluetooth.disconnect();
        }
    }

    public void destroy() {
        List<BleBluetooth> all;
        synchronized (this) {
            all = new ArrayList<>(bleMap.values());
            // The map is cleared before any disconnect, so lookups made during teardown already
            // find nothing.
            bleMap.clear();
        }
        for (BleBluetooth bleBluetooth : all) {
            bleBluetooth.disconnect();
            bleBluetooth.release();
        }
    }
}
