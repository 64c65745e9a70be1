/*
 * Parses a single glucose meter reading from BLE notification packets and reports it through the
 * DataProvider. A packet must have at least 10 bytes and start with the four header bytes. The
 * byte at index 4 then selects type 1, 2 or 3; any other value is reported as an error code.
 * Packets of at least 20 bytes supply the date, time and sugar value. After one result is sent,
 * the converted flag makes every later call return at once.
 */
package com.torvovik.device;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.torvovik.device.data.BloodSugarData;
import com.torvovik.util.ByteUtils;

import java.util.Arrays;

/**
 * 血糖仪解析器
 */
class BloodSugarConverter implements IConverter {
    // 头数据
    private final byte[] header = new byte[] {'$', 'P', 'C', 'L'};

    /**
     * Compared in order with value[4]: a match on these three gives typeCode 1, 2 or 3.
     */
    private final byte typeCode1 = 'A';
    private final byte typeCode2 = 'Q';
    private final byte typeCode3 = 'a';
    private final byte typeCode4 = (byte) 0xd0;

    /**
     * Set after the first delivered reading and never cleared in this class; it is not parceled,
     * so a recreated instance starts as false.
     */
    private boolean converted;
    private BloodSugarData data;

    /**
     * This device keeps no record stream, so callers always get an empty array, never null.
     */
    @Override
    public byte[] getRecordData(DataProvider dataProvider) {
        return new byte[0];
    }

    @Override
    public void convert(@NonNull DataProvider dataProvider, @NonNull byte[] value,
        int channelNumber, boolean keepData) {

        if(converted)
            return;

        // 数据最少为 10 字节
        if(value.length < 10)
            return;

        // 判断是否为血糖仪数据
        byte[] dataHeader = Arrays.copyOf(value, 4);
        // The length check above guarantees that the four bytes copied here exist; a header
        // mismatch drops the packet without a callback.
        if(!Arrays.equals(dataHeader, header))
            return;

        // 判断类型，其他类型返回错误信息
        int typeCode;
        // An unknown type byte marks an error packet; value[6] is a signed byte widened to int, so
        // codes above 0x7F arrive negative.
        if(value[4] == typeCode1)
            typeCode = 1;
        else if(value[4] == typeCode2)
            typeCode = 2;
        else if(value[4] == typeCode3)
            typeCode = 3;
        else {
            // 返回错误信息
            dataProvider.notifyBloodSugarError((int) value[6]);
            // Errors return before converted is set, so the instance still accepts a later valid
            // reading.
            return;
        }

        // 判断是否有数据
        if(value.length < 20)
            return;

        // 血值数据
        int year = value[12] + 2000;
        // The month is made zero-based (device byte 3 becomes 2), and the year byte is an offset
        // from 2000 (24 gives 2024).
        int month = value[13] - 1;
        int day = value[14];
        int hour = value[15];
        int minute = value[16];
        int sugar = ByteUtils.bytesToShortLE(value[17], value[18]);

        data = new BloodSugarData(typeCode, year, month, day, hour, minute, sugar);

        // 通知监听
        dataProvider.notifyBloodSugarResult(data);

        converted = true;
    }

    public BloodSugarConverter() {}

    // Parcelable 反序列化
    protected BloodSugarConverter(Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    // Parcelable 反序列化
    public static final Creator<BloodSugarConverter> CREATOR =
        new Creator<BloodSugarConverter>() {
            @Override
            public BloodSugarConverter createFromParcel(Parcel in) {
                return new BloodSugarConverter(in);
            }

            @Override
            public BloodSugarConverter[] newArray(int size) {
                return new BloodSugarConverter[size];
            }
        };
}
