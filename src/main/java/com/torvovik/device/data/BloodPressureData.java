/*
 * Blood pressure result that can travel in a Parcel or be packed into a five-byte record. The
 * Parcel constructor reads systolic, diastolic and heart rate in the same order writeToParcel
 * writes them, so the two must change together.
 */
package com.torvovik.device.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 血压测量结果
 */
public class BloodPressureData implements Parcelable {

    private int systolic;
    private int diastolic;
    private int hr;

    public BloodPressureData() {
    }

    protected BloodPressureData(Parcel in) {
        systolic = in.readInt();
        diastolic = in.readInt();
        hr = in.readInt();
    }

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getHr() {
        return hr;
    }

    /**
     * 设备给的是有符号字节，按 0..255 取值
     */
    public void setHr(int hr) {
        // A signed byte -100 passed in is stored as 156.
        this.hr = hr & 0xFF;
    }

    /**
     * 记录数据：收缩压、舒张压各 2 字节大端，脉率 1 字节
     */
    public byte[] getRecordData() {
        // The shifts and casts keep only the low 16 bits of each pressure and the low byte of the
        // rate; systolic 300 gives the bytes 0x01, 0x2C.
        return new byte[]{
                (byte) (systolic >> 8), (byte) systolic,
                (byte) (diastolic >> 8), (byte) diastolic,
                (byte) hr
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(systolic);
        dest.writeInt(diastolic);
        dest.writeInt(hr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BloodPressureData> CREATOR = new Creator<BloodPressureData>() {
        @Override
        public BloodPressureData createFromParcel(Parcel in) {
            return new BloodPressureData(in);
        }

        @Override
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };
}
