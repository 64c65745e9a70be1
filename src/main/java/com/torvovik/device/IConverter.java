package com.torvovik.device;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 数据转换器
 */
interface IConverter extends Parcelable {

    /**
     * 获取记录数据
     *
     * @param torvovikDevice torvovik device
     *
     * @return 记录数据流
     */
    byte[] getRecordData(DataProvider torvovikDevice);

    /**
     * 转换 分配数据
     *
     * @param torvovikDevice  torvovik device
     * @param data          source data
     * @param channelNumber current channel number
     * @param keepData      是否保留源数据
     */
    void convert(@NonNull DataProvider torvovikDevice, @NonNull byte[] data,
        int channelNumber, boolean keepData);
}
