/*
 * Describes a blood-glucose meter to the BLE layer with a name, an icon, zero sampling values, and
 * a notification subscription on service 0x1000, characteristic 0x1002. Packets from that
 * subscription go through a BloodSugarConverter before reaching the caller's callback. Parcelling
 * stores the converter and the keepData flag, and the Parcel constructor reads them back in that
 * order.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.util.BleUuids;

class BloodSugar extends SimpleTorvovikDevice {
    protected final int serviceUuid = 0x1000;
    protected final int characteristicUuid = 0x1002;

    public BloodSugar() {
        converter = new BloodSugarConverter();
    }

    protected BloodSugar(Parcel in) {
        // Must match writeToParcel: the converter first, then keepData as a byte where non-zero
        // means true.
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    @Override
    public int getSampling() {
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
        return "BeneCheck";
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_device_blood_sugar;
    }

    @Override
    public void getData(@NonNull DataProvider provider, BleDevice bleDevice, TorvovikBleDataCallback callback, boolean sync) {
        // The short IDs are expanded to full UUID strings. The converter runs before
        // onDataChanged, so any provider event it raises for a packet comes before the raw bytes
        // reach the callback. The sequence passed is always 0.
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(converter, flags);
        dest.writeByte(keepData ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BloodSugar> CREATOR = new Parcelable.Creator<BloodSugar>() {
        @Override
        public BloodSugar createFromParcel(Parcel in) {
            return new BloodSugar(in);
        }

        @Override
        public BloodSugar[] newArray(int size) {
            return new BloodSugar[size];
        }
    };
}
