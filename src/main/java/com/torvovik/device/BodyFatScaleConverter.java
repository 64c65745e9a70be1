/*
 * Decodes body fat scale notifications whose first two bytes are 0xFF 0xFE; packets shorter than 8
 * bytes, or with a different header, are ignored. A matching packet of 8 or 9 bytes means a
 * measurement is still running and raises a checking event. One of 10 bytes or more carries the
 * result. The class holds no state, so each packet is handled on its own and parceling writes
 * nothing.
 */
package com.torvovik.device;

import android.os.Parcel;

import androidx.annotation.NonNull;

class BodyFatScaleConverter implements IConverter {
    // 头数据
    private final byte headerByte0 = (byte) 0xff;
    private final byte headerByte1 = (byte) 0xfe;
    // 类型码
    private final byte typeCode = 0x66;

    /**
     * No record stream: always an empty array.
     */
    @Override
    public byte[] getRecordData(DataProvider dataProvider) {
        return new byte[0];
    }

    @Override
    public void convert(@NonNull DataProvider dataProvider, @NonNull byte[] value,
        int channelNumber, boolean keepData) {

        // 判断有没有数据
        if(value.length < 8)
            return;

        // 判断头数据，任一头字节不匹配时忽略
        if(value[0] != headerByte0 || value[1] != headerByte1)
            return;

        // 判断是否有测量到数据
        if(value.length >= 10) {
            // Both bytes are masked to 0–255, and byte 7 counts tenths: bytes 0x17 and 0x05 give
            // 23 + 0.5 = 23.5. A byte 7 above 9 carries over, so 12 adds 1.2.
            int integerNumber = value[6] & 0xff;
            int decimalNumber = value[7] & 0xff;
            final float result = integerNumber + (decimalNumber / 10f);
            dataProvider.notifyBodyFatResult(result);
        } else {
            // 正在测量中
            dataProvider.notifyBodyFatChecking();
        }
    }

    public BodyFatScaleConverter() {}

    // Parcelable 反序列化
    protected BodyFatScaleConverter(Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    // Parcelable 反序列化
    public static final Creator<BodyFatScaleConverter> CREATOR =
        new Creator<BodyFatScaleConverter>() {
            @Override
            public BodyFatScaleConverter createFromParcel(Parcel in) {
                return new BodyFatScaleConverter(in);
            }

            @Override
            public BodyFatScaleConverter[] newArray(int size) {
                return new BodyFatScaleConverter[size];
            }
        };
}
