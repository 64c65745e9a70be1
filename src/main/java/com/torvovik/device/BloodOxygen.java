/*
 * Describes a pulse-oximeter device to the BLE layer with a name, an icon, fixed sampling, unit
 * and channel values, and a data subscription. Every notification from that subscription goes
 * through a BloodOxygenConverter before the raw bytes are echoed to the caller's callback. The
 * converter holds the parsing state between packets, so frames split across notifications are only
 * reassembled while the same instance, or one restored with it from a parcel, keeps receiving
 * data.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.util.BleUuids;

class BloodOxygen extends SimpleTorvovikDevice {
    protected final int sampling = 50;
    protected final int passageNumbers = 1;
    protected final int serviceUuid = 0xFFB0;
    protected final int characteristicUuid = 0xFFB2;

    public BloodOxygen() {
        converter = new BloodOxygenConverter();
    }

    protected BloodOxygen(Parcel in) {
        // Must read in the order writeToParcel writes: the converter first, then the keepData
        // byte, where any non-zero value means true.
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    @Override
    public int getSampling() {
        return 50;
    }

    @Override
    public int getADUnit() {
        return 100;
    }

    @Override
    public int getPassageNumbers() {
        return 1;
    }

    @Override
    public String getName() {
        return "MEDXING-SpO2";
    }

    @Override
    public void getData(@NonNull DataProvider provider, BleDevice bleDevice, TorvovikBleDataCallback callback, boolean sync) {
        // Expands the 16-bit service and characteristic IDs to full UUID strings before
        // subscribing. The converter runs before onDataChanged, so provider events for a frame
        // completed by this packet come before the raw-bytes callback. The sequence passed is
        // always 0.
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

    @DrawableRes
    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_device_blood_oxygen;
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

    public static final Parcelable.Creator<BloodOxygen> CREATOR = new Parcelable.Creator<BloodOxygen>() {
        @Override
        public BloodOxygen createFromParcel(Parcel in) {
            return new BloodOxygen(in);
        }

        @Override
        public BloodOxygen[] newArray(int size) {
            return new BloodOxygen[size];
        }
    };
}
