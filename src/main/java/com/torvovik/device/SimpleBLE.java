/*
 * Streams single-channel data from a BLE device. getData subscribes through BleManager to
 * notifications on the 0xFFB2 characteristic of the 0xFFB1 service. Each notified packet goes
 * first to the WeCardioSTDConverter created in the constructor, then to the caller's callback.
 * Progress grows with every packet and is reset only when a non-continuous read starts. Parceling
 * keeps only the progress, the converter and the keepData flag.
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

class SimpleBLE extends SimpleTorvovikDevice {


    private final int samplingRate = 200;
    private final int adUnit = 840;
    private final int passageNumbers = 1;
    private final int notifyServiceUuid = 0xFFB1;
    private final int notifyCharUuid = 0xFFB2;
    /**
     * Passed to the converter as its phase argument for every packet, whatever the call.
     */
    private final int mode = 1;
    private final int batchSize = 10;
    private float progress;

    SimpleBLE() {
        converter = new WeCardioSTDConverter();
    }

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_un;
    }

    @Override
    public int getSampling() {
        return samplingRate;
    }

    @Override
    public String getName() {
        return "SimpleBLE";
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
    public void getData(@NonNull final DataProvider provider, BleDevice device, final TorvovikBleDataCallback callback, final boolean continuous) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(notifyServiceUuid).toString(),
                BleUuids.uuidFromShort(notifyCharUuid).toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // A continuous read keeps the progress reached by the previous read
                        // instead of starting again from zero.
                        if (!continuous) {
                            progress = 0;
                        }
                        callback.onDataSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // The converter sees each packet before the callback does; keepData is the
                        // inherited flag changed through setKeepData.
                        converter.convert(provider, data, mode, keepData);
                        callback.onDataChanged(data);
                        // Each packet adds 0.05, so 20 packets bring progress to 1.0; nothing caps
                        // it, so further packets push it past 1.0.
                        progress += 0.05f;
                        callback.onDataProgress(progress);
                    }
                });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor below: progress, converter, keepData.
        dest.writeFloat(this.progress);
        dest.writeParcelable(this.converter, flags);
        dest.writeByte(this.keepData ? (byte) 1 : (byte) 0);
    }

    protected SimpleBLE(Parcel in) {
        this.progress = in.readFloat();
        // The converter is restored with IConverter's class loader; the final constants are not
        // parcelled because the field initialisers set them again.
        this.converter = in.readParcelable(IConverter.class.getClassLoader());
        this.keepData = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SimpleBLE> CREATOR = new Parcelable.Creator<SimpleBLE>() {
        @Override
        public SimpleBLE createFromParcel(Parcel source) {
            return new SimpleBLE(source);
        }

        @Override
        public SimpleBLE[] newArray(int size) {
            return new SimpleBLE[size];
        }
    };
}
