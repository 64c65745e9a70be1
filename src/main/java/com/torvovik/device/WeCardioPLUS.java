/*
 * Drives a three-passage recorder over BLE in two stages. getData subscribes to notifications on
 * 0xFFB1/0xFFB2 and, once that succeeds, writes a start command to 0xFFF0/0xFFF1; getDataPartTwo
 * later writes a second command to the same characteristic. Every notification goes to the
 * converter along with the current dataStage, which the write paths set, so the converter picks
 * its parsing path by stage. dataStage, progress, the converter and keepData are written to the
 * parcel, so a restored instance continues with the same stage and counters.
 */
package com.torvovik.device;

import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.blecore.BleManager;
import com.torvovik.blecore.R;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.util.BleUuids;
import com.torvovik.util.ByteUtils;

class WeCardioPLUS extends SimpleTorvovikDevice {
    /**
     * Stage codes passed to the converter: DATA_PART_ONE is set when the start write succeeds and
     * DATA_PART_TWO when getDataPartTwo begins. Until then dataStage stays 0, which the converter
     * matches to neither branch, so early packets are not parsed.
     */
    static final int DATA_PART_ONE = 1;
    static final int DATA_PART_TWO = 2;
    protected final int channelCount = 6;
    private final int sampling = 160;
    private final int passageNumbers = 3;
    private final int adUnit = 9333;

    /**
     * Short 16-bit ids, expanded by BleUuids.uuidFromShort into full UUID strings for every notify
     * and write call.
     */
    private final int notifyServiceId = 0xFFB1;
    private final int notifyCharId = 0xFFB2;

    private final int writeServiceId = 0xFFF0;
    private final int writeCharId = 0xFFF1;

    private final byte[] startCommand = new byte[]{};
    private final byte[] dataPartTwoCommand = new byte[]{};

    private final int passageLimit = 3;

    WeCardioPLUS() {
        converter = new WeCardioPLUSConverter();
    }

    /**
     * Shared with the notification callback: dataStage chooses the converter's parsing path and
     * progress accumulates the part-one fraction reported to the caller.
     */
    private int dataStage;
    private float progress;

    @Override
    public void getData(@NonNull final DataProvider provider, final BleDevice bleDevice, final TorvovikBleDataCallback torvovikBleDataCallback, final boolean continueData) {
        BleManager.getInstance().notify(bleDevice, BleUuids.uuidFromShort(notifyServiceId).toString(),
                BleUuids.uuidFromShort(notifyCharId).toString(), new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // When continueData is true the earlier progress is kept, so a resumed
                        // transfer counts on from it instead of restarting at zero.
                        if (!continueData) {
                            progress = 0;
                        }
                        // The start command is written only after the subscription succeeds, so
                        // onDataSuccess fires only once both the subscription and the start write
                        // have succeeded.
                        sendStartCommand(bleDevice, torvovikBleDataCallback);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        torvovikBleDataCallback.onDataFailure(exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Conversion runs before the bytes are forwarded, so the provider already
                        // holds the parsed packet when onDataChanged fires.
                        converter.convert(provider, data, dataStage, keepData);
                        torvovikBleDataCallback.onDataChanged(data);
                        if (dataStage == DATA_PART_ONE) {
                            // Each part-one packet adds 0.01875: 53 packets give 0.99375 and the
                            // 54th gives 1.0125, which is reported as is. Part-two packets do not
                            // move progress.
                            progress += 0.01875f;
                            torvovikBleDataCallback.onDataProgress(progress);
                        }
                    }
                });
    }

    @Override
    public void getDataPartTwo(@NonNull final DataProvider provider, BleDevice bleDevice) {
        // The stage switches before the write is issued, so every notification from here on is
        // parsed as part two, even if the write then fails.
        dataStage = DATA_PART_TWO;
        BleManager.getInstance().write(bleDevice,
                BleUuids.uuidFromShort(writeServiceId).toString(),
                BleUuids.uuidFromShort(writeCharId).toString(),
                ByteUtils.resize(20, dataPartTwoCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // A failed write ends part two with a false result. A successful write
                        // reports nothing here; start, progress and end are signalled by the
                        // converter from incoming packets.
                        provider.notifyDataPartTwoEnd(false);
                    }
                });
    }

    private void sendStartCommand(BleDevice bleDevice, final TorvovikBleDataCallback callback) {
        BleManager.getInstance().write(bleDevice,
                BleUuids.uuidFromShort(writeServiceId).toString(),
                BleUuids.uuidFromShort(writeCharId).toString(),
                ByteUtils.resize(20, startCommand),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Only a successful start write moves the stage to part one. On failure
                        // the stage keeps its previous value and the caller gets onDataFailure.
                        dataStage = WeCardioPLUS.DATA_PART_ONE;
                        callback.onDataSuccess();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        callback.onDataFailure(exception);
                    }
                });
    }

    @Override
    public boolean hasDataPartTwo() {
        return true;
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
    public int getSampling() {
        return sampling;
    }

    @Override
    public String getName() {
        return "WeCardio PLUS";
    }

    @Override
    public boolean isReverse() {
        return false;
    }

    @Override
    @DrawableRes
    public int getDeviceIcon() {
        return R.drawable.ic_device_wecardio_3g;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor below, which reads dataStage, progress,
     * converter and keepData in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.dataStage);
        dest.writeFloat(this.progress);
        dest.writeParcelable(this.converter, flags);
        dest.writeByte(this.keepData ? (byte) 1 : (byte) 0);
    }

    protected WeCardioPLUS(Parcel in) {
        this.dataStage = in.readInt();
        this.progress = in.readFloat();
        // The converter is restored as its own Parcelable, so its part-two flags and counters come
        // back along with this device.
        this.converter = in.readParcelable(IConverter.class.getClassLoader());
        this.keepData = in.readByte() != 0;
    }

    public static final Creator<WeCardioPLUS> CREATOR = new Creator<WeCardioPLUS>() {
        @Override
        public WeCardioPLUS createFromParcel(Parcel source) {
            return new WeCardioPLUS(source);
        }

        @Override
        public WeCardioPLUS[] newArray(int size) {
            return new WeCardioPLUS[size];
        }
    };
}
