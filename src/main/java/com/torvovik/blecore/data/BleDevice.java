/*
 * Pairs a BluetoothDevice with the name seen while scanning, keeping the MAC as the identity key
 * used by the connection map and the scanner's duplicate check. Only the device and the name go
 * into the Parcel, in that order, and the MAC is recomputed from the device when it is read back.
 */
package com.torvovik.blecore.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描到的 BLE 设备。广播名在扫描时记下，连接回调和 Parcel 传递之后仍然可用。
 * <p>
 * 放进 Intent 的 ArrayList&lt;BleDevice&gt; 按 List 写入 Parcel，元素走 Parcelable，
 * 所以 getSerializableExtra 读回的仍是这个列表。
 */
public class BleDevice implements Parcelable {

    private final BluetoothDevice device;
    private final String mac;
    private final String name;

    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        // Requires a non-null device, since its address is read immediately.
        this.mac = device.getAddress();
        this.name = name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
    }

    protected BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // A null device read from the Parcel leaves the MAC null as well.
        mac = device != null ? device.getAddress() : null;
        name = in.readString();
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
