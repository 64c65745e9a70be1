/*
 * Public wrapper that pairs a BleDevice with a driver chosen from its advertised name. Most public
 * methods forward to that driver, passing the BleDevice and, for data calls, the DataProvider that
 * DataProviderManager keeps for this device. Listener setters and data getters go straight to that
 * provider, so parsed data and listeners live there rather than in this object. connect clears the
 * provider's data by default before connecting. close disconnects and then releases the provider.
 * Parceling writes the BleDevice and then the driver, and the Parcel constructor reads them in
 * that order.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.torvovik.ble.TorvovikBleManager;
import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.TorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleWriteCallback;
import com.torvovik.ble.callback.RtcTimeCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.device.callback.BloodOxygenListener;
import com.torvovik.device.callback.BloodPressureListener;
import com.torvovik.device.callback.BloodSugarListener;
import com.torvovik.device.callback.BodyFatScaleListener;
import com.torvovik.device.callback.DataPartTwoListener;
import com.torvovik.device.callback.OfflineECGListener;
import com.torvovik.device.callback.OnAddPointListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 波形设备
 */
public class TorvovikDevice implements Parcelable {

    /**
     * Stays null for instances made by create(String), so methods that read it, such as
     * getAddress, hashCode, equals, toString and connect, need an instance built from a BleDevice.
     */
    private BleDevice bleDevice;
    /**
     * Set only by selectDeviceType (or parceling). It stays null when the name is null or empty,
     * and every forwarding method then fails with a NullPointerException.
     */
    private ITorvovikDevice deviceDriver;

    /**
     * 根据 ble 设备创建一个波形设备    {@link BleDevice}
     *
     * @param bleDevice ble 设备
     */
    private TorvovikDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        // The driver is chosen from the advertised name, but getName later reports the driver's
        // own name.
        selectDeviceType(bleDevice.getName());
    }

    /**
     * 根据设备名字创建一个设备，主要用来获取设备的信息，比如设备图标，是否需要keepData等，而不是连接它
     *
     * @param name 设备名字
     */
    private TorvovikDevice(String name) {
        // Name-only instance for looking up driver properties; it has no BleDevice.
        selectDeviceType(name);
    }

    /**
     * 将 Ble 设备批量转为 波形设备
     *
     * @param bleDevices Ble 设备
     *
     * @return 波形设备集合
     */
    public static List<TorvovikDevice> create(List<BleDevice> bleDevices) {

        List<TorvovikDevice> torvovikDevices = new ArrayList<>();

        // Each element goes through create(BleDevice), so one unrecognized name throws and no list
        // is returned at all.
        for(BleDevice bleDevice : bleDevices) {

            torvovikDevices.add(TorvovikDevice.create(bleDevice));
        }

        return torvovikDevices;
    }

    /**
     * 将 Ble 设备转换成 波形设备
     *
     * @param bleDevice Ble 设备
     *
     * @return 波形设备
     */
    public static TorvovikDevice create(BleDevice bleDevice) {
        return new TorvovikDevice(bleDevice);
    }

    /**
     * 根据设备名字创建一个设备，主要用来获取设备的信息，比如设备图标，是否需要keepData等，而不是连接它
     *
     * @param name 设备名字
     *
     * @return 波形设备
     */
    public static TorvovikDevice create(String name) {
        return new TorvovikDevice(name);
    }

    /**
     * 根据名字选择设备的类型，生成设备的驱动
     *
     * @param name 设备名字
     */
    private void selectDeviceType(String name) {

        // A null or empty name leaves the driver unset instead of throwing, unlike an unrecognized
        // name.
        if(TextUtils.isEmpty(name))
            return;

        // 分类型设置
        switch (name)
        {
            // String switch cases match exactly and case-sensitively, so a name that differs only
            // in letter case falls through to default and throws.
            case "SimpleBLE":
                deviceDriver = new SimpleBLE();
                break;
            case "WeCardio STD":
                deviceDriver = new WeCardioSTD();
                break;
            case "WeCardio STDF":
                deviceDriver = new WeCardioSTDF();
                break;
            case "WeCardio TTM":
                deviceDriver = new WeCardioTTM();
                break;
            case "WeCardio PLUS":
                deviceDriver = new WeCardioPLUS();
                break;
            case "WeCardio LTS":
                deviceDriver = new WeCardioLTS();
                break;
            case "MEDXING-SpO2":
                deviceDriver = new BloodOxygen();
                break;
            case "MEDXING-NIBP":
                deviceDriver = new BloodPressure();
                break;
            case "MEDXING-BMI":
                deviceDriver = new BodyFatScale();
                break;
            default:
                // 包含关键字
                if(name.contains("BeneCheck")) {
                    deviceDriver = new BloodSugar();
                }else {
                    // Any other non-empty name is rejected, which also aborts the batch create.
                    throw new IllegalArgumentException("this device is not a torvovik device");
                }
        }
    }

    /**
     * 获取设备图标
     *
     * @return 设备图标
     */
    @DrawableRes
    public int getDeviceIcon() {
        return deviceDriver.getDeviceIcon();
    }

    /**
     * 获取采样率
     *
     * @return 采样率
     */
    public int getSampling() {
        return deviceDriver.getSampling();
    }

    /**
     * 获取 AD 水平
     *
     * @return AD 水平
     */
    public int getADUnit() {
        return deviceDriver.getADUnit();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    /**
     * 对设备进行写指令. wecardio 系列
     * @param value     指令
     * @param callback  写入回调
     */
    public void write(int value, TorvovikBleWriteCallback callback) {
        deviceDriver.write(bleDevice, value, callback);
    }

    /**
     * 获取设备导联数
     *
     * @return 导联数
     */
    public int getPassageNumbers() {
        return deviceDriver.getPassageNumbers();
    }

    /**
     * 连接这个设备
     */
    public void connect(TorvovikBleGattCallback torvovikBleGattCallback) {
        // The default clears previously stored data before connecting.
        connect(torvovikBleGattCallback, true);
    }

    /**
     * 连接这个设备
     * @param torvovikBleGattCallback     连接回调
     * @param isCleanData               是否清除已有数据
     */
    public void connect(TorvovikBleGattCallback torvovikBleGattCallback, boolean isCleanData) {
        // 清除数据
        if (isCleanData) {
            // Only data is cleared; listeners set earlier stay registered on the provider.
            getDataProvider().clearAllData();
        }
        // 连接设备
        deviceDriver.connect(bleDevice, torvovikBleGattCallback);
    }

    @NonNull
    private DataProvider getDataProvider() {
        // Looked up on every call rather than cached in a field, so each method uses whatever
        // provider the manager currently holds for this device.
        return DataProviderManager.getInstance().getProvider(this);
    }

    /**
     * 获取设备的数据
     */
    public void getData(TorvovikBleDataCallback torvovikBleDataCallback) {
        // keepData defaults to false here.
        getData(torvovikBleDataCallback, false);
    }

    /**
     * 获取设备的数据，是否保留源数据
     */
    public void getData(TorvovikBleDataCallback torvovikBleDataCallback, boolean keepData) {
        // The keepData argument is passed on, but the body fat scale driver uses its own keepData
        // field instead.
        deviceDriver.getData(getDataProvider(), bleDevice, torvovikBleDataCallback, keepData);
    }

    /**
     * 获取心电 part two 数据
     */
    public void getECGDataPartTwo() {
        deviceDriver.getDataPartTwo(getDataProvider(), bleDevice);
    }

    /**
     * 离线心电 - 获取离线数
     *
     * @param torvovikBleDataCallback 数据回调
     */
    public void getOfflineNumber(TorvovikBleDataCallback torvovikBleDataCallback) {
        deviceDriver.getOfflineNumber(getDataProvider(), bleDevice, torvovikBleDataCallback);
    }

    /**
     * 离线心电 - 获取离线数据
     *
     * @param bleWriteCallback 设备获取数据时的回调
     */
    public void getOfflineData(TorvovikBleWriteCallback bleWriteCallback) {
        deviceDriver.getOfflineData(bleDevice, bleWriteCallback);
    }

    /**
     * 获取RTC时钟
     *
     * @param rtcTimeCallback {@link RtcTimeCallback}
     */
    public void getRtcTime(RtcTimeCallback rtcTimeCallback) {
        deviceDriver.getRtcTime(bleDevice, rtcTimeCallback);
    }

    /**
     * 设置RTC时钟
     * @param date                      一个时间戳,即当前毫秒数
     * @param torvovikBleWriteCallback    回调
     */
    public void setRtcTime(long date, TorvovikBleWriteCallback torvovikBleWriteCallback) {
        deviceDriver.setRtcTime(bleDevice, date, torvovikBleWriteCallback);
    }

    /**
     * 获取电池电量
     * @param batteryCallback 电量回调
     */
    public void getBattery(BatteryCallback batteryCallback) {
        deviceDriver.getBattery(bleDevice, batteryCallback);
    }

    /**
     * 是否是心电设备
     */
    public boolean isEcgDevice() {
        // Compares the driver's fixed name, so only these six drivers count as ECG devices; the
        // blood oxygen, blood pressure, body fat scale and blood sugar drivers return false.
        return deviceDriver.getName().equals("SimpleBLE")
            || deviceDriver.getName().equals("WeCardio LTS")
            || deviceDriver.getName().equals("WeCardio PLUS")
            || deviceDriver.getName().equals("WeCardio STD")
            || deviceDriver.getName().equals("WeCardio STDF")
            || deviceDriver.getName().equals("WeCardio TTM");
    }

    // 根据名字和地址计算哈希值
    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, which keeps the two consistent; it
        // needs a non-null BleDevice.
        int result = 17;
        result = 31 * result + this.getName().hashCode();
        result = 31 * result + this.getAddress().hashCode();
        return result;
    }

    //用于两台设备直接的关系判断
    @Override
    public boolean equals(Object obj) {
        //空对象判断
        if (obj==null) return false;
        //同一对象
        if (obj==this) return true;
        //判断类型
        if (obj.getClass() != TorvovikDevice.class) return false;

        //类型转换
        TorvovikDevice o = (TorvovikDevice) obj;
        // The earlier exact class check means a subclass instance never equals a TorvovikDevice. The
        // name here is the driver name, so different advertised names mapped to one driver are
        // equal when the MAC matches.
        return o.getName().equals(this.getName()) &&
                o.getAddress().equals(this.getAddress());
    }

    /**
     * 获取当前设备的信息
     *
     * @return 设备的名字和地址的信息
     */
    @NonNull
    @Override
    public String toString() {
        // Uses the driver name, not the advertised one.
        return "TorvovikDevice Name:" + getName() + " Address:" + getAddress();
    }

    /**
     * 获取名字
     *
     * @return 设备的名字
     */
    public String getName() {
        // This is the driver's fixed name; getDeviceName returns the advertised name, and the two
        // differ for keyword-matched devices.
        return deviceDriver.getName();
    }

    /**
     * 获取 mac 地址
     *
     * @return mac 地址
     */
    public String getAddress() {
        return bleDevice.getMac();
    }

    /**
     * 获取设备名字
     *
     * @return 设备名字
     */
    public String getDeviceName() {
        return bleDevice.getName();
    }

    public boolean isConnected() {
        // Connection state is tracked by TorvovikBleManager, not by this object.
        return TorvovikBleManager.getInstance().isConnected(this);
    }

    public boolean isKeepData() {
        return deviceDriver.isKeepData();
    }

    public void setKeepData(boolean keepData) {
        deviceDriver.setKeepData(keepData);
    }

    // 是否有心电 part two
    public boolean hasDataPartTwo() {
        return deviceDriver.hasDataPartTwo();
    }

    // 解析数据的时候是否需要反向数据
    public boolean isReverse() {
        return deviceDriver.isReverse();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; each driver writes its own fields through
        // its writeToParcel.
        dest.writeParcelable(bleDevice, flags);
        dest.writeParcelable(deviceDriver, flags);
    }

    /**
     * 获取设备的记录数据
     *
     * @return 记录数据
     */
    public byte[] getRecordData() {
        // Drivers decide the content; for the blood sugar and body fat scale converters the shown
        // code returns an empty array.
        return deviceDriver.getRecordData(getDataProvider());
    }

    /**
     * 获取设备的数据
     *
     * @return 数据
     */
    public SparseArray<List<byte[]>> getDatas() {
        // Returns the provider's live per-channel packet map, not a copy.
        return getDataProvider().getPacketsByChannel();
    }

    /**
     * 清除数据解析回调
     */
    public void clearListener() {
        // Drops every listener kind at once; stored data remains.
        getDataProvider().clearListeners();
    }

    /**
     * 设置血氧数据的接收
     *
     * @param bloodOxygenListener 血氧数据回调
     */
    public void setBloodOxygenListener(BloodOxygenListener bloodOxygenListener) {
        getDataProvider().setBloodOxygenListener(bloodOxygenListener);
    }

    /**
     * 用来处理实时增加数据的监听
     *
     * @param addPointsListener 实时数据的回调
     */
    public void setOnAddPointListener(OnAddPointListener addPointsListener) {
        getDataProvider().setOnAddPointListener(addPointsListener);
    }

    /**
     * 用来处理心电 part two 数据
     *
     * @param dataPartTwoListener 数据监听
     */
    public void setDataPartTwoListener(DataPartTwoListener dataPartTwoListener) {
        getDataProvider().setDataPartTwoListener(dataPartTwoListener);
    }

    /**
     * 血压数据接收
     *
     * @param bloodPressureListener 血压接收
     */
    public void setBloodPressureListener(BloodPressureListener bloodPressureListener) {
        getDataProvider().setBloodPressureListener(bloodPressureListener);
    }

    /**
     * 血糖数据接收
     *
     * @param bloodSugarListener 血糖监听
     */
    public void setBloodSugarListener(BloodSugarListener bloodSugarListener) {
        getDataProvider().setBloodSugarListener(bloodSugarListener);
    }

    /**
     * 通用 ECG 离线数据接收
     *
     * @param offlineECGListener 离线 ECG 监听
     */
    public void setOfflineECGListener(OfflineECGListener offlineECGListener) {
        getDataProvider().setOfflineECGListener(offlineECGListener);
    }

    /**
     * 体脂秤监听
     *
     * @param bodyFatScaleListener 体脂秤监听
     */
    public void setBodyFatScaleListener(BodyFatScaleListener bodyFatScaleListener) {
        getDataProvider().setBodyFatScaleListener(bodyFatScaleListener);
    }

    /**
     * 关闭设备
     */
    public void close() {
        // Disconnects before releasing, so the provider is released only after the driver has been
        // told to drop the link.
        disConnect();
        DataProviderManager.getInstance().release(this);
    }

    /**
     * 断开设备
     */
    public void disConnect() {
        deviceDriver.disConnect(bleDevice);
    }

    // Parcelable 反序列化
    protected TorvovikDevice(Parcel in) {
        // Reads in the order writeToParcel wrote; the driver's concrete class is restored through
        // its own CREATOR.
        this.bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        this.deviceDriver = in.readParcelable(ITorvovikDevice.class.getClassLoader());
    }

    // Parcelable 反序列化
    public static final Creator<TorvovikDevice> CREATOR = new Creator<TorvovikDevice>() {
        @Override
        public TorvovikDevice createFromParcel(Parcel in) {
            return new TorvovikDevice(in);
        }

        @Override
        public TorvovikDevice[] newArray(int size) {
            return new TorvovikDevice[size];
        }
    };
}
