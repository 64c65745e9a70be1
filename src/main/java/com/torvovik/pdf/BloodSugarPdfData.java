/*
 * Holds one blood reading (time, value, description and reference range) for the PDF creator, and
 * can be passed between Android components as a Parcelable. The parcel constructor reads the
 * fields in the same order writeToParcel writes them, so adding or reordering a field means
 * changing both together.
 */
package com.torvovik.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class BloodSugarPdfData implements Parcelable {
    private long timeInMillis;
    private float value;
    private String description;
    private float referenceMin;
    private float referenceMax;

    public BloodSugarPdfData(long timeInMillis, float value, String description, float referenceMin, float referenceMax) {
        this.timeInMillis = timeInMillis;
        this.value = value;
        this.description = description;
        this.referenceMin = referenceMin;
        this.referenceMax = referenceMax;
    }

    /**
     * Leaves every field at its default: zero numbers and a null description, which getDescription
     * reports as empty.
     */
    public BloodSugarPdfData() {
    }

    protected BloodSugarPdfData(Parcel in) {
        timeInMillis = in.readLong();
        value = in.readFloat();
        description = in.readString();
        referenceMin = in.readFloat();
        referenceMax = in.readFloat();
    }

    /**
     * Required by Parcelable. It rebuilds instances through the parcel constructor and allocates
     * arrays of the requested size.
     */
    public static final Creator<BloodSugarPdfData> CREATOR = new Creator<BloodSugarPdfData>() {
        @Override
        public BloodSugarPdfData createFromParcel(Parcel in) {
            return new BloodSugarPdfData(in);
        }

        @Override
        public BloodSugarPdfData[] newArray(int size) {
            return new BloodSugarPdfData[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "BloodSugarPdfData{" +
                "timeInMillis=" + timeInMillis +
                ", value=" + value +
                ", description='" + description + '\'' +
                ", referenceMin=" + referenceMin +
                ", referenceMax=" + referenceMax +
                '}';
    }

    public float getReferenceMin() {
        return referenceMin;
    }

    public void setReferenceMin(float referenceMin) {
        this.referenceMin = referenceMin;
    }

    public float getReferenceMax() {
        return referenceMax;
    }

    public void setReferenceMax(float referenceMax) {
        this.referenceMax = referenceMax;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Returns an empty string when no description was set, so callers such as the PDF creator
     * never receive null.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the parcel constructor. description may be
     * null, and writeString accepts that.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeInMillis);
        dest.writeFloat(value);
        dest.writeString(description);
        dest.writeFloat(referenceMin);
        dest.writeFloat(referenceMax);
    }
}
