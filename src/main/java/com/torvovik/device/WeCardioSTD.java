/*
 * Drives a single-passage recorder over BLE. getData subscribes to notifications on 0xFFB1/0xFFB2
 * and reports success as soon as the subscription is active, with no command written. Each
 * notification is passed to the converter as channel 1 and forwarded to the caller with a running
 * progress value. getBattery reads the standard battery level characteristic 0x2A19 of service
 * 0x180F. progress, the converter and keepData are kept through parcelling.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.exception.OtherException;
import com.torvovik.util.BleUuids;

class WeCardioSTD extends SimpleTorvovikDevice {
    private final int sampling = 200;
    private final int adUnit = 840;
    private final int passageNumbers = 1;

    private final int notifyServiceId = 0xFFB1;
    private final int notifyCharId = 0xFFB2;

    private final int batteryServiceId = 0x180F;
    private final int batteryCharId = 0x2A19;

    private final int passageCount = 1;
    private final int retryCount = 10;

    WeCardioSTD() {
        converter = new WeCardioSTDConverter();
    }

    private float progress;

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_un;
    }

    @Override
    public void getData(@NonNull final DataProvider dataProvider, final BleDevice bleDevice, final TorvovikBleDataCallback torvovikBleDataCallback, final boolean continueData) {

        BleManager.getInstance().notify(bleDevice,
                BleUuids.uuidFromShort(notifyServiceId).toString(),
                BleUuids.uuidFromShort(notifyCharId).toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // A resumed transfer (continueData true) keeps the earlier progress;
                        // otherwise progress restarts from zero on each new subscription.
                        if (!continueData) {
                            progress = 0;
                        }
                        torvovikBleDataCallback.onDataSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        torvovikBleDataCallback.onDataFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // The stage argument is fixed at 1 here; the STD converter ignores the
                        // stage and acts only on keepData.
                        converter.convert(dataProvider, data, 1, keepData);
                        torvovikBleDataCallback.onDataChanged(data);

                        // Each packet adds 0.05, so about 20 packets reach 1.0 and later packets
                        // push the value past it. Progress is derived from the packet count alone.
                        progress += 0.05f;
                        torvovikBleDataCallback.onDataProgress(progress);
                    }
                });
    }

    @Override
    public void getBattery(BleDevice bleDevice, final BatteryCallback callback) {
        BleManager.getInstance().read(bleDevice, BleUuids.uuidFromShort(batteryServiceId).toString(), BleUuids.uuidFromShort(batteryCharId).toString(), new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // A null or empty reply is reported as an error instead of a level.
                if (data == null || data.length < 1) {
                    callback.onError(new OtherException("get battery error"));
                    return;
                }
                // Masking with 0xFF reads the byte as unsigned: a raw byte of -1 gives 255, while
                // 100 stays 100.
                int battery = 0xFF & data[0];
                callback.onSuccess(battery);
            }

            @Override
            public void onReadFailure(BleException exception) {
                callback.onError(exception);
            }
        });
    }

    @Override
    public int getSampling() {
        return sampling;
    }

    @Override
    public int getADUnit() {
        return adUnit;
    }

    @Override
    public int getPassageNumbers() {
        return passageNumbers;
    }

    @Override
    public String getName() {
        return "WeCardio STD";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (progress, converter, keepData) must match the Parcel constructor below.
        dest.writeFloat(this.progress);
        dest.writeParcelable(this.converter, flags);
        dest.writeByte(this.keepData ? (byte) 1 : (byte) 0);
    }

    protected WeCardioSTD(Parcel in) {
        this.progress = in.readFloat();
        this.converter = in.readParcelable(IConverter.class.getClassLoader());
        this.keepData = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WeCardioSTD> CREATOR = new Parcelable.Creator<WeCardioSTD>() {
        @Override
        public WeCardioSTD createFromParcel(Parcel source) {
            return new WeCardioSTD(source);
        }

        @Override
        public WeCardioSTD[] newArray(int size) {
            return new WeCardioSTD[size];
        }
    };
}
