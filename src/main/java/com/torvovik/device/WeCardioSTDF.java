/*
 * Drives a BLE heart-signal device through the shared BleManager. Requests for live data, offline
 * records, clock time and battery level each become a subscribe-then-write or a read on fixed
 * short-UUID services. Live and offline notifications go to a WeCardioSTDFConverter in MODE_DATA
 * or MODE_OFFLINE, which pushes decoded results into the caller's DataProvider. The raw bytes and
 * a progress figure go to the caller's callback. The device clock is written on every connect
 * before the base class reports success. progress, the converter and keepData survive parceling
 * and must be written and read in the same order.
 */
package com.torvovik.device;

import android.bluetooth.BluetoothGatt;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.ble.callback.RtcTimeCallback;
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

import java.util.Calendar;

 class WeCardioSTDF extends SimpleTorvovikDevice {

    /**
     * Mode codes passed to the converter's convert to choose how a packet is decoded;
     * MODE_SETTINGS is not passed by any method here.
     */
    static final int MODE_DATA = 1;
    static final int MODE_OFFLINE = 2;
    static final int MODE_SETTINGS = 3;

    /**
     * Rebuilds a device through the Parcel constructor, so the reading order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<WeCardioSTDF> CREATOR = new Parcelable.Creator<WeCardioSTDF>() {
        @Override
        public WeCardioSTDF createFromParcel(Parcel in) {
            return new WeCardioSTDF(in);
        }

        @Override
        public WeCardioSTDF[] newArray(int size) {
            return new WeCardioSTDF[size];
        }
    };
    static final int SAMPLING_RATE = 200;

    /**
     * Reads progress, then converter, then keepData, the same order writeToParcel writes them;
     * changing one side alone misreads every later field.
     */
    protected WeCardioSTDF(Parcel in) {
        progress = in.readFloat();
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    /**
     * A fresh instance gets its own converter, whose offline buffer state then belongs to this
     * device.
     */
    WeCardioSTDF() {
        converter = new WeCardioSTDFConverter();
    }

    /**
     * Writes the current phone time to the device clock before letting the base class report the
     * connection. Both outcomes of that write continue to super, so a failed clock write never
     * blocks the connect, but success is reported only once the write has finished.
     */
    @Override
    void notifyConnectSuccess(final BleDevice device, final BluetoothGatt gatt, final int status,
                              final TorvovikBleGattCallback callback) {
        setRtcTime(device, System.currentTimeMillis(), new TorvovikBleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] data) {
                WeCardioSTDF.super.notifyConnectSuccess(device, gatt, status, callback);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                WeCardioSTDF.super.notifyConnectSuccess(device, gatt, status, callback);
            }
        });
    }

    @Override
    public int getADUnit() {
        return 840;
    }

    @Override
    public int getPassageNumbers() {
        return 1;
    }

    @Override
    public int getSampling() {
        return 200;
    }

    /**
     * Fraction reported through onDataProgress, grown by 0.05 per live packet and reset only when
     * getData is called without keepProgress; nothing here caps it at 1.
     */
    private float progress;
    private final int adUnit = 840;
    private final int passageNumbers = 1;

    /**
     * Services and characteristics are 16-bit short values expanded to full UUID strings by
     * BleUuids.uuidFromShort at each call.
     */
    private final int dataNotifyService = 65457;
    private final int dataNotifyChar = 65458;

    private final int writeService = 65520;
    private final int writeChar = 65521;

    /**
     * Subscribed to in both getRtcTime and getOfflineNumber.
     */
    private final int rtcNotifyService = 65504;
    private final int rtcNotifyChar = 65505;

    private final int batteryService = 6159;
    private final int batteryChar = 10777;

    /**
     * Command payloads, each padded to 20 bytes by ByteUtils.resize before being written.
     */
    private final byte[] startCommand = {};
    private final byte[] offlineNumberCommand = {};
    private final byte[] offlineDataCommand = {};
    private final byte[] rtcRequestCommand = {};
    /**
     * Two-byte prefix that setRtcTime places ahead of the six time bytes.
     */
    private final byte[] rtcHeader = {0x15, 0x15};
    private final int recordLength = 10;

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_un;
    }

    /**
     * Subscribes first and writes the start command only after the subscription succeeds, so
     * packets sent in answer to the command have a listener. With keepProgress false, twenty
     * packets bring progress to about 1.0, with float rounding from the repeated 0.05 additions.
     */
    @Override
    public void getData(@NonNull final DataProvider provider, final BleDevice device,
                        final TorvovikBleDataCallback callback, final boolean keepProgress) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(dataNotifyService).toString(),
                BleUuids.uuidFromShort(dataNotifyChar).toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        if (!keepProgress) {
                            progress = 0f;
                        }
                        sendStartCommand(device, callback);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }

                    // Each packet goes to the converter first, so the provider holds the decoded
                    // samples before the callback sees the raw bytes.
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        converter.convert(provider, data, MODE_DATA, keepData);
                        callback.onDataChanged(data);
                        progress += 0.05f;
                        callback.onDataProgress(progress);
                    }
                });
    }

    /**
     * onDataSuccess means only that the start command was written; samples arrive later through
     * the notify callback set up in getData.
     */
    private void sendStartCommand(BleDevice device, final TorvovikBleDataCallback callback) {
        BleManager.getInstance().write(device,
                BleUuids.uuidFromShort(writeService).toString(),
                BleUuids.uuidFromShort(writeChar).toString(), ByteUtils.resize(20, startCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        callback.onDataSuccess();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }
                });
    }

    /**
     * Three-step chain: subscribe to the RTC notify characteristic, write the offline-number
     * command, and after a successful write also subscribe to the data characteristic. Replies on
     * either are decoded in MODE_OFFLINE, where a one-byte packet carries the record count.
     */
    @Override
    public void getOfflineNumber(@NonNull final DataProvider provider, final BleDevice device,
                                 final TorvovikBleDataCallback callback) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(rtcNotifyService).toString(),
                BleUuids.uuidFromShort(rtcNotifyChar).toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        sendOfflineNumberCommand(provider, device, callback);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        converter.convert(provider, data, MODE_OFFLINE, keepData);
                        callback.onDataChanged(data);
                    }
                });
    }

    private void sendOfflineNumberCommand(@NonNull final DataProvider provider, final BleDevice device,
                                          final TorvovikBleDataCallback callback) {
        BleManager.getInstance().write(device,
                BleUuids.uuidFromShort(writeService).toString(),
                BleUuids.uuidFromShort(writeChar).toString(),
                ByteUtils.resize(20, offlineNumberCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Success is reported before the second subscription is opened, so a
                        // failure there reaches the caller through onDataFailure after
                        // onDataSuccess.
                        callback.onDataSuccess();
                        listenOfflineNumber(provider, device, callback);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }
                });
    }

    private void listenOfflineNumber(final @NonNull DataProvider provider, BleDevice device,
                                     final TorvovikBleDataCallback callback) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(dataNotifyService).toString(),
                BleUuids.uuidFromShort(dataNotifyChar).toString(), new BleNotifyCallback() {
                    // Left empty because success was already reported when the command was
                    // written.
                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        converter.convert(provider, data, MODE_OFFLINE, keepData);
                        callback.onDataChanged(data);
                    }
                });
    }

    /**
     * Only writes the request and opens no subscription, so records come back through one already
     * in place, such as the one listenOfflineNumber opens; the callback reports just the write.
     */
    @Override
    public void getOfflineData(final BleDevice device,
                               final TorvovikBleWriteCallback callback) {
        BleManager.getInstance().write(device,
                BleUuids.uuidFromShort(writeService).toString(),
                BleUuids.uuidFromShort(writeChar).toString(),
                ByteUtils.resize(20, offlineDataCommand),
                new BleWriteCallback() {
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

    /**
     * Subscribes, then requests the time. The answer arrives as a notification whose first six
     * bytes are year minus 2000, month counted from 1, day, hour, minute and second.
     */
    @Override
    public void getRtcTime(final BleDevice device, final RtcTimeCallback callback) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(rtcNotifyService).toString(),
                BleUuids.uuidFromShort(rtcNotifyChar).toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        sendRtcRequest(device, callback);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        callback.onFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // A reply shorter than six bytes cannot fill every field and is reported
                        // as a failure.
                        if (data.length < 6) {
                            callback.onFailure(new OtherException("GET RTC TIME FAILURE"));
                            return;
                        }
                        // Calendar.getInstance starts at the present moment and this set call
                        // leaves milliseconds alone, so the result keeps the current millisecond.
                        // Month is shifted because Calendar months count from 0, so a byte of 3
                        // becomes 2.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(2000 + data[0],
                                data[1] - 1,
                                data[2],
                                data[3],
                                data[4],
                                data[5]);
                        callback.onRtcTime(calendar.getTimeInMillis());
                    }
                });
    }

    private void sendRtcRequest(BleDevice device, final RtcTimeCallback callback) {
        BleManager.getInstance().write(device,
                BleUuids.uuidFromShort(writeService).toString(),
                BleUuids.uuidFromShort(writeChar).toString(),
                ByteUtils.resize(20, rtcRequestCommand),
                new BleWriteCallback() {
                    // The write result is not passed on; the caller hears back only through
                    // onRtcTime or onFailure from the notification opened in getRtcTime.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        callback.onFailure(exception);
                    }
                });
    }

    /**
     * Builds a 20-byte frame in the default time zone: rtcHeader at offsets 0-1, then year minus
     * 2000, month plus 1, day, hour, minute and second at 2-7, and zeros after that. For example,
     * 14:05:09 puts 14, 5 and 9 at offsets 5, 6 and 7. The frame is written as built, without the
     * resize padding used for the other commands.
     */
    @Override
    public void setRtcTime(BleDevice device, long rtcTime, final TorvovikBleWriteCallback callback) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(rtcTime);
        byte[] command = new byte[20];
        System.arraycopy(rtcHeader, 0, command, 0, rtcHeader.length);
        byte[] time = new byte[]{(byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)};
        System.arraycopy(time, 0, command, rtcHeader.length, time.length);
        BleManager.getInstance().write(device,
                BleUuids.uuidFromShort(writeService).toString(),
                BleUuids.uuidFromShort(writeChar).toString(), command,
                new BleWriteCallback() {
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
    public void getBattery(final BleDevice device, final BatteryCallback callback) {
        // Reads the level once rather than subscribing to changes.
        BleManager.getInstance().read(device,
                BleUuids.uuidFromShort(batteryService).toString(),
                BleUuids.uuidFromShort(batteryChar).toString(), new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        if (data == null || data.length < 1) {
                            callback.onError(new OtherException("get battery error"));
                            return;
                        }
                        // Masking with 0xff reads the byte as unsigned, so 0xC8 gives 200 rather
                        // than -56.
                        callback.onSuccess(data[0] & 0xff);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        callback.onError(exception);
                    }
                });
    }

    @Override
    public String getName() {
        return "WeCardio STDF";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(progress);
        dest.writeParcelable(converter, flags);
        dest.writeByte(keepData ? (byte) 1 : 0);
    }
}
