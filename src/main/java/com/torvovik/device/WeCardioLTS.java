/*
 * Drives a three-channel recorder over BLE in stages. getData subscribes to notifications on
 * 0xFFD1/0xFFD2 and, once subscribed, writes the realtime start command to 0xFFF0/0xFFF1. A
 * successful write switches dataPhase to PHASE_FIRST. getDataPartTwo later switches dataPhase to
 * PHASE_SECOND and writes another command, so the same notification callback feeds the converter
 * under the new phase. getOfflineNumber opens a separate subscription whose packets are always
 * converted as PHASE_OFFLINE; getOfflineData then requests the stored records, and getBattery
 * reads the standard Battery Level characteristic.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.exception.OtherException;
import com.torvovik.util.BleUuids;
import com.torvovik.util.ByteUtils;

class WeCardioLTS extends SimpleTorvovikDevice {

    /**
     * Phase codes passed to WeCardioLTSConverter.convert; they select realtime, second-stage or
     * offline parsing there.
     */
    static final int PHASE_FIRST = 1;
    static final int PHASE_SECOND = 2;
    static final int PHASE_OFFLINE = 3;

    static final int SAMPLING_RATE = 320;
    private final int passageNumbers = 3;
    private final int adUnit = 9333;

    private final int notifyServiceUuid = 0xFFD1;
    private final int notifyCharUuid = 0xFFD2;
    private final int writeServiceUuid = 0xFFF0;
    private final int writeCharUuid = 0xFFF1;
    private final int altNotifyServiceUuid = 0xFFD1;
    private final int altNotifyCharUuid = 0xFFD2;
    /**
     * 0x180F and 0x2A19 are the Bluetooth SIG Battery Service and Battery Level characteristic.
     */
    private final int batteryServiceUuid = 0x180F;
    private final int batteryCharUuid = 0x2A19;

    /**
     * Commands written to the write characteristic; each is passed through ByteUtils.resize(20,
     * ...) before sending.
     */
    private final byte[] realtimeStartCommand = {};
    private final byte[] partTwoCommand = {};
    private final byte[] offlineNumberCommand = {};
    private final byte[] offlineDataCommand = {};

    private float progress;
    /**
     * Read at each notified packet rather than captured, so changing it redirects later packets to
     * another converter branch; its initial 0 matches neither the realtime nor the stream branch
     * in the converter.
     */
    private int dataPhase;
    private final int channelCount = 6;

    WeCardioLTS() {
        converter = new WeCardioLTSConverter();
    }

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_3g;
    }

    @Override
    public int getSampling() {
        return SAMPLING_RATE;
    }

    @Override
    public String getName() {
        return "WeCardio LTS";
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
    public boolean hasDataPartTwo() {
        return true;
    }

    @Override
    public void getData(@NonNull final DataProvider provider, final BleDevice device, final TorvovikBleDataCallback callback, final boolean continuous) {
        //监听通知，监听成功之后start实时数据

        final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // A continuous read keeps the accumulated progress; otherwise it restarts from
                // zero before the start command is sent.
                if (!continuous) {
                    progress = 0;
                }
                // The start command is sent from inside the subscription's success callback, and
                // onDataSuccess is reported only when that write succeeds too.
                startRealtimeData(device, callback);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                callback.onDataFailure(exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Packets arriving before startRealtimeData's write succeeds are converted under
                // the earlier phase; after getDataPartTwo they are converted under PHASE_SECOND.
                converter.convert(provider, data, dataPhase, keepData);
                callback.onDataChanged(data);

                // Only realtime packets move progress, by 0.01875 each, so 53 packets give 0.99375
                // and the 54th passes 1.0; second-stage progress comes from the converter through
                // the provider instead.
                if (dataPhase == PHASE_FIRST) {
                    progress += 0.01875f;
                    callback.onDataProgress(progress);
                }
            }
        };

        BleManager.getInstance().notify(
                device,
                BleUuids.uuidFromShort(notifyServiceUuid).toString(),
                BleUuids.uuidFromShort(notifyCharUuid).toString(),
                notifyCallback);
    }

    @Override
    public boolean isReverse() {
        return false;
    }

    @Override
    public void getDataPartTwo(@NonNull final DataProvider provider, BleDevice device) {
        // Set before the write so packets answering the command already go to the stream branch;
        // this method does not subscribe, so it relies on the notification callback registered by
        // getData.
        dataPhase = PHASE_SECOND;

        BleManager.getInstance().write(device, BleUuids.uuidFromShort(writeServiceUuid).toString(),
                BleUuids.uuidFromShort(writeCharUuid).toString(),
                ByteUtils.resize(20, partTwoCommand),
                new BleWriteCallback() {
                    // Success is not reported here; the converter signals the start and end of the
                    // second stage to the provider from the notified packets.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        //blank
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        // A failed write ends the second stage at once with a false result.
                        provider.notifyDataPartTwoEnd(false);
                    }
                });
    }

    @Override
    public void getOfflineNumber(@NonNull final DataProvider provider, final BleDevice device, final TorvovikBleDataCallback callback) {

        // Unlike getData's callback, this one converts every packet as PHASE_OFFLINE regardless of
        // dataPhase; onDataSuccess is reported only once the count request write succeeds.
        final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                //监听成功后 write指令
                requestOfflineNumber(device, callback);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                callback.onDataFailure(exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // The converter treats a one-byte packet as the record count and longer packets as
                // offline record frames.
                converter.convert(provider, data, PHASE_OFFLINE, keepData);
                callback.onDataChanged(data);
            }
        };

        BleManager.getInstance().notify(
                device,
                BleUuids.uuidFromShort(notifyServiceUuid).toString(),
                BleUuids.uuidFromShort(notifyCharUuid).toString(),
                notifyCallback);
    }

    /**
     * Only writes the request; the returned frames arrive on whichever notification callback is
     * registered, and only the one from getOfflineNumber parses them as offline data.
     */
    @Override
    public void getOfflineData(BleDevice device, final TorvovikBleWriteCallback callback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(writeServiceUuid).toString(),
                BleUuids.uuidFromShort(writeCharUuid).toString(),
                ByteUtils.resize(20, offlineDataCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        callback.onWriteSuccess(current, total, justWrite);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        callback.onWriteFailure(exception);
                    }
                });
    }

    @Override
    public void getBattery(BleDevice device, final BatteryCallback callback) {
        BleManager.getInstance().read(device, BleUuids.uuidFromShort(batteryServiceUuid).toString(),
                BleUuids.uuidFromShort(batteryCharUuid).toString(),
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        // A null or empty read is reported as an error rather than as a level.
                        if (data == null || data.length < 1) {
                            callback.onError(new OtherException("get battery error"));
                        } else {
                            // Masking with 0xff reads the byte unsigned: 0x64 gives 100, and 0xC8
                            // gives 200 instead of -56.
                            callback.onSuccess(data[0] & 0xff);
                        }

                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        callback.onError(exception);
                    }
                });
    }

    private void requestOfflineNumber(BleDevice device, final TorvovikBleDataCallback callback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(writeServiceUuid).toString(),
                BleUuids.uuidFromShort(writeCharUuid).toString(),
                ByteUtils.resize(20, offlineNumberCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        callback.onDataSuccess();
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        callback.onDataFailure(exception);
                    }
                });
    }

    private void startRealtimeData(BleDevice device, final TorvovikBleDataCallback callback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(writeServiceUuid).toString(),
                BleUuids.uuidFromShort(writeCharUuid).toString(),
                ByteUtils.resize(20, realtimeStartCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // The phase switches only after the device acknowledges the start command.
                        dataPhase = PHASE_FIRST;
                        callback.onDataSuccess();
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        callback.onDataFailure(exception);
                    }
                });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: dataPhase, progress, converter, keepData.
        dest.writeInt(this.dataPhase);
        dest.writeFloat(this.progress);
        dest.writeParcelable(this.converter, flags);
        dest.writeByte(this.keepData ? (byte) 1 : (byte) 0);
    }

    protected WeCardioLTS(Parcel in) {
        this.dataPhase = in.readInt();
        this.progress = in.readFloat();
        this.converter = in.readParcelable(IConverter.class.getClassLoader());
        this.keepData = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeCardioLTS> CREATOR = new Parcelable.Creator<WeCardioLTS>() {
        @Override
        public WeCardioLTS createFromParcel(Parcel source) {
            return new WeCardioLTS(source);
        }

        @Override
        public WeCardioLTS[] newArray(int size) {
            return new WeCardioLTS[size];
        }
    };
}
