/*
 * Describes a blood-pressure monitor to the BLE layer with a name, an icon, zero sampling, unit
 * and channel values, a notification subscription, and a write method. Packets from the
 * subscription go through a BloodPressureConverter, which keeps the latest measurement result. The
 * write method sends one of two fixed commands. Notifications and commands both use service 0xFFB0
 * and characteristic 0xFFB2. Parcelling stores the converter and the keepData flag in that order.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.util.BleUuids;

class BloodPressure extends SimpleTorvovikDevice {
    protected final int serviceUuid = 0xFFB0;
    protected final int characteristicUuid = 0xFFB2;
    /**
     * Fixed command that write sends whole when called with type 1.
     */
    private final byte[] startCommand = {
            (byte) 0xFF,
            (byte) 0xFA,
            (byte) 0x04,
            (byte) 0xA5,
            (byte) 0x01,
            (byte) 0xA0
    };
    /**
     * Fixed command that write sends whole when called with type 2.
     */
    private final byte[] stopCommand = {
            (byte) 0xFF,
            (byte) 0xFA,
            (byte) 0x04,
            (byte) 0xA8,
            (byte) 0x01,
            (byte) 0xA3
    };

    public BloodPressure() {
        converter = new BloodPressureConverter();
    }

    protected BloodPressure(Parcel in) {
        // Reads in the same order writeToParcel writes: the converter, then keepData as a byte
        // where non-zero means true.
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    @Override
    public int getSampling() {
        // This device describes no sampled channel, so the sampling, unit and channel count values
        // are all zero.
        return 0;
    }

    @Override
    public int getADUnit() {
        return 0;
    }

    @Override
    public int getPassageNumbers() {
        return 0;
    }

    @Override
    public String getName() {
        return "MEDXING-NIBP";
    }

    @DrawableRes
    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_device_blood_pressure;
    }

    @Override
    public void getData(@NonNull DataProvider provider, BleDevice bleDevice, TorvovikBleDataCallback callback, boolean sync) {
        // Each packet is parsed by the converter first, which reports state changes and results to
        // the provider, and is then passed raw to the callback.
        BleManager.getInstance().notify(bleDevice, BleUuids.uuidFromShort(serviceUuid).toString(), BleUuids.uuidFromShort(characteristicUuid).toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                callback.onDataSuccess();
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                callback.onDataFailure(exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                converter.convert(provider, data, 0, keepData);
                callback.onDataChanged(data);
            }
        });
    }

    @Override
    public void write(BleDevice bleDevice, int type, TorvovikBleWriteCallback callback) {
        // Type 1 selects the start command and type 2 the stop command. Any other type returns
        // without writing and without calling the callback, so the caller hears nothing back.
        byte[] command = null;
        switch (type) {
            case 1:
                command = startCommand;
                break;
            case 2:
                command = stopCommand;
                break;
            default:
                break;
        }
        if (command == null) return;
        // The BLE library's progress values and failures are forwarded to the caller's callback
        // unchanged.
        BleManager.getInstance().write(bleDevice, BleUuids.uuidFromShort(serviceUuid).toString(), BleUuids.uuidFromShort(characteristicUuid).toString(), command, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                callback.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                callback.onWriteFailure(exception);
            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(converter, flags);
        dest.writeByte(keepData ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BloodPressure> CREATOR = new Parcelable.Creator<BloodPressure>() {
        @Override
        public BloodPressure createFromParcel(Parcel in) {
            return new BloodPressure(in);
        }

        @Override
        public BloodPressure[] newArray(int size) {
            return new BloodPressure[size];
        }
    };
}
