/*
 * Drives one ECG device over BLE through BleManager, with converter turning each notified packet
 * into DataProvider data. Realtime capture enables notifications on one characteristic and, once
 * they are enabled, writes a start command. Offline transfer enables notifications on a second
 * characteristic, writes a start command, then listens on the first characteristic for record
 * packets. Connecting first writes the phone's clock to the device and reports the connection
 * whether or not that write succeeds. progress, converter and keepData are carried across a
 * Parcel, written and read in the same order.
 */
package com.torvovik.device;

import android.bluetooth.BluetoothGatt;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.exception.OtherException;
import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.ble.callback.RtcTimeCallback;
import com.torvovik.util.BleUuids;
import com.torvovik.util.ByteUtils;

import java.util.Calendar;

class WeCardioTTM extends SimpleTorvovikDevice {
    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<WeCardioTTM> CREATOR = new Parcelable.Creator<WeCardioTTM>() {
        @Override
        public WeCardioTTM createFromParcel(Parcel parcel) {
            return new WeCardioTTM(parcel);
        }

        @Override
        public WeCardioTTM[] newArray(int i) {
            return new WeCardioTTM[i];
        }
    };
    /**
     * Reported by getSampling; TYPE_REALTIME and TYPE_OFFLINE also tell the converter how to
     * handle each packet.
     */
    static final int SAMPLING_RATE = 200;
    static final int TYPE_REALTIME = 1;
    static final int TYPE_OFFLINE = 2;
    static final int TYPE_SETTINGS = 3;
    private final int AD_UNIT = 840;
    private final int PASSAGE_NUMBERS = 1;
    /**
     * Short 16-bit UUIDs expanded by BleUuids.uuidFromShort; each service constant is always used
     * together with its matching characteristic constant.
     */
    private final int NOTIFY_SERVICE_UUID = 0xffb1;
    private final int NOTIFY_CHARACTERISTIC_UUID = 0xffb2;
    private final int WRITE_SERVICE_UUID = 0xfff0;
    private final int WRITE_CHARACTERISTIC_UUID = 0xfff1;
    private final int OFFLINE_SERVICE_UUID = 0xffe0;
    private final int OFFLINE_CHARACTERISTIC_UUID = 0xffe1;
    /**
     * Standard Bluetooth Battery Service and Battery Level characteristic, read by getBattery.
     */
    private final int BATTERY_SERVICE_UUID = 0x180f;
    private final int BATTERY_CHARACTERISTIC_UUID = 0x2a19;
    /**
     * Each command is passed through ByteUtils.resize with size 20 before it is written.
     */
    private final byte[] START_REALTIME_COMMAND = new byte[]{};
    private final byte[] START_OFFLINE_COMMAND = new byte[]{};
    private final byte[] OFFLINE_DATA_COMMAND = new byte[]{};
    private final byte[] RTC_READ_COMMAND = new byte[]{};
    /**
     * Placed at the start of the 20-byte clock-setting packet, ahead of the six time bytes.
     */
    private final byte[] RTC_WRITE_HEADER = new byte[]{0x15, 0x15};
    private final int RECORD_SIZE = 10;
    /**
     * Value sent to onDataProgress; it grows by 0.05 per realtime packet, so 20 packets bring it
     * to about 1.0, and nothing here caps it.
     */
    private float progress;

    /**
     * Each new instance gets its own converter, so the converter's buffered offline state belongs
     * to one device.
     */
    WeCardioTTM() {
        converter = new WeCardioTTMConverter();
    }

    /**
     * Must read progress, converter and keepData in the same order writeToParcel writes them;
     * changing one order without the other restores wrong values.
     */
    protected WeCardioTTM(Parcel in) {
        progress = in.readFloat();
        converter = in.readParcelable(IConverter.class.getClassLoader());
        keepData = in.readByte() != 0;
    }

    @Override
    public String getName() {
        return "WeCardio TTM";
    }

    @Override
    public int getSampling() {
        return SAMPLING_RATE;
    }

    @Override
    public int getPassageNumbers() {
        return PASSAGE_NUMBERS;
    }

    @Override
    public int getADUnit() {
        return AD_UNIT;
    }

    @Override
    public boolean isReverse() {
        return false;
    }

    @DrawableRes
    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_un;
    }

    /**
     * Holds back the superclass's connection report until the clock write finishes. Both outcomes
     * call it, so a failed clock write never blocks the connection; it only leaves the device
     * clock unset.
     */
    @Override
    void notifyConnectSuccess(BleDevice device, BluetoothGatt gatt, int status, TorvovikBleGattCallback bleGattCallback) {
        setRtcTime(device, System.currentTimeMillis(), new TorvovikBleWriteCallback() {
            @Override
            public void onWriteSuccess(int i, int i1, byte[] bytes) {
                // The qualified super is needed because a plain super inside the anonymous
                // callback would refer to the callback's own supertype.
                WeCardioTTM.super.notifyConnectSuccess(device, gatt, status, bleGattCallback);
            }

            @Override
            public void onWriteFailure(BleException e) {
                WeCardioTTM.super.notifyConnectSuccess(device, gatt, status, bleGattCallback);
            }
        });
    }

    /**
     * Starts realtime streaming in two steps: enable notifications, then, only on success, write
     * the start command. Each notified packet is converted into provider before the raw bytes
     * reach the callback. With restart false progress restarts from zero; with restart true it
     * continues from its previous value.
     */
    @Override
    public void getData(@NonNull final DataProvider provider, final BleDevice device, final TorvovikBleDataCallback bleDataCallback, boolean restart) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(NOTIFY_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(NOTIFY_CHARACTERISTIC_UUID).toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    if (!restart) {
                        progress = 0;
                    }
                    startRealtimeData(device, bleDataCallback);
                }

                @Override
                public void onNotifyFailure(BleException e) {
                    bleDataCallback.onDataFailure(e);
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // provider is updated first, so its data already holds this packet when
                    // onDataChanged runs.
                    converter.convert(provider, data, TYPE_REALTIME, keepData);
                    bleDataCallback.onDataChanged(data);
                    // Example: after 10 packets since a reset, progress is 0.5.
                    progress += 0.05f;
                    bleDataCallback.onDataProgress(progress);
                }
            });
    }

    /**
     * onDataSuccess is reported only once the start command is written, not when notifications are
     * enabled; a failed write goes to onDataFailure instead.
     */
    private void startRealtimeData(BleDevice device, final TorvovikBleDataCallback bleDataCallback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(WRITE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(WRITE_CHARACTERISTIC_UUID).toString(),
            ByteUtils.resize(20, START_REALTIME_COMMAND),
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {
                    bleDataCallback.onDataSuccess();
                }

                @Override
                public void onWriteFailure(BleException e) {
                    bleDataCallback.onDataFailure(e);
                }
            });
    }

    /**
     * Enables notifications on the offline characteristic and then writes the offline start
     * command. A one-byte notification there is passed by the converter to
     * provider.notifyOfflineNumber; longer ones go into the converter's offline buffer.
     */
    @Override
    public void getOfflineNumber(@NonNull final DataProvider provider, final BleDevice device, final TorvovikBleDataCallback bleDataCallback) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(OFFLINE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(OFFLINE_CHARACTERISTIC_UUID).toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    startOfflineRequest(provider, device, bleDataCallback);
                }

                @Override
                public void onNotifyFailure(BleException e) {
                    bleDataCallback.onDataFailure(e);
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    converter.convert(provider, data, TYPE_OFFLINE, keepData);
                    bleDataCallback.onDataChanged(data);
                }
            });
    }

    /**
     * Only after the start write succeeds does it report success and then subscribe to the notify
     * characteristic for record packets, so a failed write never installs that listener.
     */
    private void startOfflineRequest(final @NonNull DataProvider provider, final BleDevice device, final TorvovikBleDataCallback bleDataCallback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(WRITE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(WRITE_CHARACTERISTIC_UUID).toString(),
            ByteUtils.resize(20, START_OFFLINE_COMMAND),
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {
                    bleDataCallback.onDataSuccess();
                    listenOfflineData(provider, device, bleDataCallback);
                }

                @Override
                public void onWriteFailure(BleException e) {
                    bleDataCallback.onDataFailure(e);
                }
            });
    }

    /**
     * Packets on the notify characteristic are converted as TYPE_OFFLINE here. Nothing is reported
     * on enable success because startOfflineRequest has already called onDataSuccess.
     */
    private void listenOfflineData(final @NonNull DataProvider provider, BleDevice device, final TorvovikBleDataCallback bleDataCallback) {
        BleManager.getInstance().notify(device,
                BleUuids.uuidFromShort(NOTIFY_SERVICE_UUID).toString(),
                BleUuids.uuidFromShort(NOTIFY_CHARACTERISTIC_UUID).toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {

                    }

                    @Override
                    public void onNotifyFailure(BleException e) {
                        bleDataCallback.onDataFailure(e);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        converter.convert(provider, data, TYPE_OFFLINE, keepData);
                        bleDataCallback.onDataChanged(data);
                    }
                });
    }

    /**
     * Only writes the data request and forwards the write result; this method installs no
     * listener, so any reply is handled by notifications already enabled, such as those from
     * getOfflineNumber.
     */
    @Override
    public void getOfflineData(BleDevice device, final TorvovikBleWriteCallback bleWriteCallback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(WRITE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(WRITE_CHARACTERISTIC_UUID).toString(),
            ByteUtils.resize(20, OFFLINE_DATA_COMMAND),
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {
                    bleWriteCallback.onWriteSuccess(i, i1, bytes);
                }

                @Override
                public void onWriteFailure(BleException e) {
                    bleWriteCallback.onWriteFailure(e);
                }
            });
    }

    /**
     * Enables notifications on the offline characteristic and then writes the read command. The
     * answer comes back as a notification whose first six bytes are the year offset from 2000,
     * month 1 to 12, day, hour, minute and second.
     */
    @Override
    public void getRtcTime(final BleDevice device, final RtcTimeCallback rtcTimeCallback) {
        BleManager.getInstance().notify(device, BleUuids.uuidFromShort(OFFLINE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(OFFLINE_CHARACTERISTIC_UUID).toString(), new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    requestRtcTime(device, rtcTimeCallback);
                }

                @Override
                public void onNotifyFailure(BleException e) {
                    rtcTimeCallback.onFailure(e);
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    // Fewer than six bytes can't hold every field, so the reply is failed rather
                    // than read past its end.
                    if (data.length < 6) {
                        rtcTimeCallback.onFailure(new OtherException(
                            "GET RTC TIME FAILURE"
                        ));
                        return;
                    }

                    Calendar calendar = Calendar.getInstance();
                    // The year byte is added to 2000 and the month byte is lowered by one for
                    // Calendar's zero-based months, so a month byte of 1 becomes January.
                    // Milliseconds keep whatever Calendar.getInstance held, and the phone's
                    // default time zone applies.
                    calendar.set(2000 + data[0], data[1] - 1, data[2], data[3], data[4], data[5]);
                    rtcTimeCallback.onRtcTime(calendar.getTimeInMillis());
                }
            });
    }

    /**
     * Write success is ignored because the result arrives only through the notification set up in
     * getRtcTime; a failed write ends the request with onFailure.
     */
    private void requestRtcTime(BleDevice device, final RtcTimeCallback rtcTimeCallback) {
        BleManager.getInstance().write(device, BleUuids.uuidFromShort(WRITE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(WRITE_CHARACTERISTIC_UUID).toString(),
            ByteUtils.resize(20, RTC_READ_COMMAND),
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {

                }

                @Override
                public void onWriteFailure(BleException e) {
                    rtcTimeCallback.onFailure(e);
                }
            });
    }

    @Override
    public void setRtcTime(BleDevice device, long timestamp, final TorvovikBleWriteCallback bleWriteCallback) {
        // Builds a 20-byte packet: the two header bytes, six time bytes in the phone's default
        // time zone, and 12 zero bytes left by the new array.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        byte[] buffer = new byte[20];
        System.arraycopy(RTC_WRITE_HEADER, 0, buffer, 0, RTC_WRITE_HEADER.length);

        // The month is raised by one from Calendar's zero-based value, so January is sent as 1.
        // The year offset is cast to a byte, so only offsets 0 to 255 survive as unsigned values.
        byte[] time = new byte[]{
            (byte) (calendar.get(Calendar.YEAR) - 2000),
            (byte) (calendar.get(Calendar.MONTH) + 1),
            (byte) (calendar.get(Calendar.DAY_OF_MONTH)),
            (byte) (calendar.get(Calendar.HOUR_OF_DAY)),
            (byte) (calendar.get(Calendar.MINUTE)),
            (byte) (calendar.get(Calendar.SECOND))
        };
        System.arraycopy(time, 0, buffer, RTC_WRITE_HEADER.length, time.length);

        BleManager.getInstance().write(device, BleUuids.uuidFromShort(WRITE_SERVICE_UUID).toString(),
            BleUuids.uuidFromShort(WRITE_CHARACTERISTIC_UUID).toString(),
            buffer,
            new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int i, int i1, byte[] bytes) {
                    bleWriteCallback.onWriteSuccess(i, i1, bytes);
                }

                @Override
                public void onWriteFailure(BleException e) {
                    bleWriteCallback.onWriteFailure(e);
                }
            });
    }

    /**
     * The first byte is read unsigned, so 0xFF becomes 255 rather than -1; a null or empty value
     * is reported as an error instead of being read.
     */
    @Override
    public void getBattery(BleDevice bleDevice, final BatteryCallback batteryCallback) {
        BleManager.getInstance().read(bleDevice, BleUuids.uuidFromShort(BATTERY_SERVICE_UUID).toString(),
                BleUuids.uuidFromShort(BATTERY_CHARACTERISTIC_UUID).toString(), new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        if (data != null && data.length >= 1) {
                            batteryCallback.onSuccess(data[0] & 0xff);
                        } else {
                            batteryCallback.onError(new OtherException("get battery error"));
                        }
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        batteryCallback.onError(exception);
                    }
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(progress);
        // WeCardioTTMConverter writes none of its fields, so a restored converter starts with no
        // buffered offline record.
        parcel.writeParcelable(converter, i);
        parcel.writeByte((byte) (keepData ? 1 : 0));
    }
}
