/*
 * Driver for the body fat scale. getData subscribes through BleCoreManager to notifications on the
 * 0xffb0 service and its 0xffb2 characteristic. Each changed value is first passed to the
 * converter, which reports results through the DataProvider, and then handed raw to the caller's
 * callback. The converter and the keepData flag are parceled in that order and read back in the
 * same order. The scale reports no waveform parameters, so sampling, AD unit and passage count are
 * all 0.
 */
package com.torvovik.device;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.blecore.BleCoreManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.util.BleUuids;

/**
 * 体脂秤
 */
class BodyFatScale extends SimpleTorvovikDevice {

    // service uuid 短码
    protected final int serviceUuidCode = 0xffb0;

    // characteristic uuid 短码
    protected final int characteristicUuidCode = 0xffb2;

    /**
     * Creates a fresh converter; the Parcel constructor instead restores the parceled one.
     */
    public BodyFatScale() {
        converter = new BodyFatScaleConverter();
    }

    @Override
    public void getData(@NonNull DataProvider dataProvider, BleDevice bleDevice,
        TorvovikBleDataCallback torvovikBleDataCallback, boolean keepData) {

        // The uuid short codes are given as literals here, not read from serviceUuidCode and
        // characteristicUuidCode, so editing those fields alone does not change the subscription.
        BleCoreManager.getInstance().notify(bleDevice, BleUuids.uuidFromShort(0xffb0).toString(),
            BleUuids.uuidFromShort(0xffb2).toString(), new BleNotifyCallback() {
                // 开启通知回调
                @Override
                public void onNotifySuccess() {
                    torvovikBleDataCallback.onDataSuccess();
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    torvovikBleDataCallback.onDataFailure(exception);
                }

                // Runs once per notification, passing channel 0 and the instance's keepData field
                // rather than this method's keepData parameter. Converting first means listener
                // events for a packet fire before onDataChanged receives its raw bytes.
                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // 数据被特征变化时
                    converter.convert(dataProvider, data, 0, BodyFatScale.this.keepData);
                    // 接收到通知回调
                    torvovikBleDataCallback.onDataChanged(data);
                }
            });

    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_body_fat_scale;
    }

    /**
     * No waveform for this device: sampling, AD unit and passage count are all returned as 0.
     */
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
        // Must equal the "MEDXING-BMI" case in TorvovikDevice.selectDeviceType. isEcgDevice does not
        // list it, so this device never counts as ECG.
        return "MEDXING-BMI";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below: converter first, then keepData as
     * one byte (1 or 0).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(converter, flags);
        dest.writeByte(keepData ? (byte) 1 : (byte) 0);
    }

    // Parcelable 反序列化
    protected BodyFatScale(Parcel in) {
        // Reads in the order writeToParcel wrote; any non-zero byte restores keepData as true.
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    // 反序列化
    public static final Creator<BodyFatScale> CREATOR = new Creator<BodyFatScale>() {
        @Override
        public BodyFatScale createFromParcel(Parcel in) {
            return new BodyFatScale(in);
        }

        @Override
        public BodyFatScale[] newArray(int size) {
            return new BodyFatScale[size];
        }
    };
}
