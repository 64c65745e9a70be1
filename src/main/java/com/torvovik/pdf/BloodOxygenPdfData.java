/*
 * Holds one blood oxygen reading (timestamp, pulse, saturation), used both for the current result
 * and for history rows. As a Parcelable it can be passed between Android components: writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order.
 */
package com.torvovik.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BloodOxygenPdfData implements Parcelable {

    /**
     * Epoch milliseconds, formatted by the report for the history time column.
     */
    private long timeInMillis;
    private int pulse;
    private int bloodOxygen;

    public BloodOxygenPdfData(long timeInMillis, int pulse, int bloodOxygen) {
        this.timeInMillis = timeInMillis;
        this.pulse = pulse;
        this.bloodOxygen = bloodOxygen;
    }

    /**
     * Leaves every field at zero, for filling through the setters.
     */
    public BloodOxygenPdfData() {
    }

    /**
     * Reads the long, then the two ints, in exactly the order writeToParcel writes them.
     */
    protected BloodOxygenPdfData(Parcel in) {
        timeInMillis = in.readLong();
        pulse = in.readInt();
        bloodOxygen = in.readInt();
    }

    @Override
    @NonNull
    public String toString() {
        return "BloodOxygenPdfData{" +
                "timeInMillis=" + timeInMillis +
                ", pulse=" + pulse +
                ", bloodOxygen=" + bloodOxygen +
                '}';
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is part of the parcel format; changing it here requires the same change in
        // the Parcel constructor.
        dest.writeLong(timeInMillis);
        dest.writeInt(pulse);
        dest.writeInt(bloodOxygen);
    }

    /**
     * Android uses this to rebuild instances and arrays from a parcel.
     */
    public static final Creator<BloodOxygenPdfData> CREATOR = new Creator<BloodOxygenPdfData>() {
        @Override
        public BloodOxygenPdfData createFromParcel(Parcel in) {
            return new BloodOxygenPdfData(in);
        }

        @Override
        public BloodOxygenPdfData[] newArray(int size) {
            return new BloodOxygenPdfData[size];
        }
    };
}
