/*
 * Decodes each notification packet from the blood-pressure monitor on its own into provider
 * events; no bytes carry over between packets. A packet must have at least six bytes and start
 * with FF FA, and byte 5 selects the event. Only the measurement result is kept, in latestData,
 * which getRecordData exports and parcelling preserves.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torvovik.device.data.BloodPressureData;
import com.torvovik.device.data.BloodPressureError;
import com.torvovik.util.ByteUtils;

class BloodPressureConverter implements IConverter {
    //头
    private final byte headerStart = (byte) 0xff;
    private final byte headerSecond = (byte) 0xfa;

    private final byte cmdStart = 0x51;
    private final byte cmdStop = 0x52;

    private final byte cmdIdle = 0x50;
    private final byte cmdCuffPressure = 0x54;//测量过程中反馈的当前袖带压值
    private final byte cmdResult = 0x55;//测量完成后反馈的测量结果
    private final byte cmdError = 0x56;//测量错误产生的命令
    private final byte cmdReset = 0x53;

    private BloodPressureData latestData;

    public BloodPressureConverter() {
    }

    protected BloodPressureConverter(Parcel in) {
        latestData = in.readParcelable(BloodPressureData.class.getClassLoader());
    }

    @Override
    public void convert(@NonNull DataProvider provider, @NonNull byte[] data, int sequence, boolean keepData) {
        // Short packets and packets with another header are dropped silently.
        if (data.length < 6 || data[0] != headerStart || data[1] != headerSecond) {
            return;
        }
        // Command bytes not listed here match no case and are ignored. Each case that carries data
        // checks its own minimum length before reading.
        switch (data[5]) {
            case cmdIdle:
                provider.notifyBloodPressureReady();
                break;
            case cmdStart:
                provider.notifyBloodPressureStart();
                break;
            case cmdStop:
                provider.notifyBloodPressureStop();
                break;
            case cmdReset:
                provider.notifyBloodPressureRequestStart();
                break;
            case cmdCuffPressure:
                if (data.length < 10) return;
                // Cuff pressure combines bytes 6 and 7 through ByteUtils.bytesToShortBE and passes
                // byte 8 alongside it; the packet needs 10 bytes.
                provider.notifyBloodPressureChanged(ByteUtils.bytesToShortBE(data[6], data[7]), data[8]);
                break;
            case cmdResult:
                if (data.length < 12) return;
                // A new object replaces the previous result: systolic from bytes 6–7, diastolic
                // from bytes 8–9, heart rate from byte 10.
                latestData = new BloodPressureData();
                latestData.setSystolic(ByteUtils.bytesToShortBE(data[6], data[7]));
                latestData.setDiastolic(ByteUtils.bytesToShortBE(data[8], data[9]));
                latestData.setHr(data[10]);
                provider.notifyBloodPressureResult(latestData);
                break;
            case cmdError:
                if (data.length < 7) return;
                provider.notifyBloodPressureError(new BloodPressureError(data[6]));
                break;
        }
    }

    @Override
    public byte[] getRecordData(DataProvider provider) {
        // Empty until a result packet has been decoded.
        return latestData == null ? new byte[0] : latestData.getRecordData();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(latestData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BloodPressureConverter> CREATOR = new Parcelable.Creator<BloodPressureConverter>() {
        @Override
        public BloodPressureConverter createFromParcel(Parcel in) {
            return new BloodPressureConverter(in);
        }

        @Override
        public BloodPressureConverter[] newArray(int size) {
            return new BloodPressureConverter[size];
        }
    };
}
