/*
 * Holds one scale reading, height, weight and a millisecond timestamp, as a mutable bean that can
 * travel through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR rebuilds instances from a Parcel.
 */
package com.torvovik.pdf;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 体脂秤pdf数据源
 */
public class BodyFatScalePdfData implements Parcelable {
  /**
   * 身高
   */
  private float height;
  /**
   * 体重
   */
  private float weight;
  /**
   * 时间milliseconds
   */
  private long timeInMillis;

  public BodyFatScalePdfData(float height, float weight, long timeInMillis) {
    this.height = height;
    this.weight = weight;
    this.timeInMillis = timeInMillis;
  }

  /**
   * Leaves all three fields at 0 until the setters are called.
   */
  public BodyFatScalePdfData() {
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public float getWeight() {
    return weight;
  }

  public void setWeight(float weight) {
    this.weight = weight;
  }

  public long getTimeInMillis() {
    return timeInMillis;
  }

  public void setTimeInMillis(long timeInMillis) {
    this.timeInMillis = timeInMillis;
  }

  @NonNull
  @Override
  public String toString() {
    return "BodyFatScalePdfData{" +
        "height=" + height +
        ", weight=" + weight +
        ", timeInMillis=" + timeInMillis +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes height, weight, time; the Parcel constructor reads in this same order, and changing
    // one order without the other would swap height and weight.
    dest.writeFloat(this.height);
    dest.writeFloat(this.weight);
    dest.writeLong(this.timeInMillis);
  }

  protected BodyFatScalePdfData(Parcel in) {
    this.height = in.readFloat();
    this.weight = in.readFloat();
    this.timeInMillis = in.readLong();
  }

  public static final Parcelable.Creator<BodyFatScalePdfData> CREATOR =
      new Parcelable.Creator<BodyFatScalePdfData>() {
        @Override
        public BodyFatScalePdfData createFromParcel(Parcel source) {
          return new BodyFatScalePdfData(source);
        }

        @Override
        public BodyFatScalePdfData[] newArray(int size) {
          // Only allocates the array; its entries stay null.
          return new BodyFatScalePdfData[size];
        }
      };
}
