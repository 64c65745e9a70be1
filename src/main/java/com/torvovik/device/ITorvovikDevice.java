package com.torvovik.device;

import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.ble.callback.RtcTimeCallback;
import com.torvovik.blecore.data.BleDevice;

/**
 * 设备逻辑的实现
 */
interface ITorvovikDevice extends Parcelable {

    // 图标
    @DrawableRes
    int getDeviceIcon();

    // 设备采样频率
    int getSampling();

    /**
     * AD level, returned as is by TorvovikDevice.getADUnit. The body fat scale returns 0. Drivers
     * are Parcelable so TorvovikDevice can write them into its parcel, and each driver's constructor
     * must read fields in the same order its writeToParcel writes them.
     */
    int getADUnit();

    // 导联数量
    int getPassageNumbers();

    // 设备的名字
    String getName();

    // 是否保留源数据
    boolean isKeepData();

    // 设置是否保留源数据
    void setKeepData(boolean keepData);

    // 是否有心电 part two
    boolean hasDataPartTwo();

    // 解析数据的时候是否需要反向数据
    boolean isReverse();

    // 记录数据，不同的设备返回的数据流是不同的
    @Nullable
    byte[] getRecordData(@NonNull DataProvider torvovikDevice);

    // Ble 设备 操作 start

    // 连接设备
    void connect(BleDevice bleDevice, TorvovikBleGattCallback torvovikBleGattCallback);

    // 断开设备
    void disConnect(BleDevice bleDevice);

    // wecardio 系列，对设备进行写指令
    void write(BleDevice bleDevice, int data, TorvovikBleWriteCallback bleWriteCallback);

    // 获取设备的数据
    void getData(@NonNull DataProvider torvovikDevice, BleDevice bleDevice,
        TorvovikBleDataCallback torvovikBleDataCallback);

    // 获取设备的数据，是否保留源数据
    void getData(@NonNull DataProvider torvovikDevice, BleDevice bleDevice,
        TorvovikBleDataCallback torvovikBleDataCallback, boolean keepData);

    // 获取心电的 part two
    void getDataPartTwo(@NonNull DataProvider torvovikDevice, BleDevice bleDevice);

    // 离线心电 - 获取离线数
    void getOfflineNumber(@NonNull DataProvider torvovikDevice,
        BleDevice bleDevice, TorvovikBleDataCallback torvovikBleDataCallback);

    // 离线心电 - 获取离线数据
    void getOfflineData(BleDevice bleDevice, TorvovikBleWriteCallback bleWriteCallback);

    // 获取RTC时钟
    void getRtcTime(BleDevice bleDevice, RtcTimeCallback rtcTimeCallback);

    // 设置RTC时钟
    void setRtcTime(BleDevice bleDevice, long date, TorvovikBleWriteCallback bleWriteCallback);

    // 获取电量
    void getBattery(BleDevice bleDevice, BatteryCallback torvovikBatteryCallback);

    // Ble 设备 操作 end
}
