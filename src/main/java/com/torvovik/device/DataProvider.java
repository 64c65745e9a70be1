/*
 * Per-device store and event hub that converters write into while parsing. It holds raw packets
 * and int point arrays per channel, byte arrays keyed first by channel and then by key, and one
 * raw buffer. Its notify methods forward to the listener of that kind when one is set and
 * otherwise drop the event, so nothing is queued. Per-channel lists are created on first write.
 * clearAllData keeps listeners and clearListeners keeps data, so each resets only its own side.
 * Getters return the live containers, so callers see later additions and clears.
 */
package com.torvovik.device;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvovik.device.callback.BloodOxygenListener;
import com.torvovik.device.callback.BloodPressureListener;
import com.torvovik.device.callback.BloodSugarListener;
import com.torvovik.device.callback.BodyFatScaleListener;
import com.torvovik.device.callback.DataPartTwoListener;
import com.torvovik.device.callback.OfflineECGListener;
import com.torvovik.device.callback.OnAddPointListener;
import com.torvovik.device.data.BloodOxygenData;
import com.torvovik.device.data.BloodPressureData;
import com.torvovik.device.data.BloodPressureError;
import com.torvovik.device.data.BloodSugarData;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {

    // 每个通道列表的初始容量
    private final int initialCapacity = 150000;

    // 记录通道数据
    private final SparseArray<List<int[]>> pointsByChannel;
    /**
     * Raw packets per channel in arrival order, as added by addRawPacket.
     */
    private final SparseArray<List<byte[]>> packetsByChannel;

    /**
     * Outer key is the channel number and inner key is the caller's key; putting the same key
     * twice on one channel replaces the earlier bytes.
     */
    private final SparseArray<SparseArray<byte[]>> keyedBytes;

    /**
     * A single buffer, replaced whole by setRawData; it is null until set and again after
     * clearAllData.
     */
    private byte[] rawData;

    // point 监听回调
    private OnAddPointListener addPointListener;
    // 血氧监听回调
    private BloodOxygenListener bloodOxygenListener;
    // 心电 part two 监听
    private DataPartTwoListener dataPartTwoListener;
    // 血压监听
    private BloodPressureListener bloodPressureListener;
    // 血糖监听
    private BloodSugarListener bloodSugarListener;
    // 通用 ECG 离线数据监听
    private OfflineECGListener offlineECGListener;
    // 体脂监听
    private BodyFatScaleListener bodyFatScaleListener;

    /**
     * Package-private; TorvovikDevice reaches its instance through
     * DataProviderManager.getProvider.
     */
    DataProvider() {
        pointsByChannel = new SparseArray<>();
        packetsByChannel = new SparseArray<>();
        keyedBytes = new SparseArray<>();
    }

    /**
     * The packet array reference is stored as given, not copied.
     */
    void addRawPacket(@NonNull byte[] packet, int channelNumber) {

        // 获取原始包数据
        List<byte[]> bytes = packetsByChannel.get(channelNumber);

        // The first packet on a channel creates its list with the 150000-element initial capacity,
        // so each new channel allocates that backing array up front.
        if(bytes == null) {
            bytes = new ArrayList<>(initialCapacity);
            packetsByChannel.put(channelNumber, bytes);
        }

        bytes.add(packet);
    }

    /**
     * 增加点数据
     *
     * @param point         点数据
     * @param channelNumber 通道号
     */
    void addPoints(@NonNull int[] point, int channelNumber) {
        // Always saves; use addPointsAndNotify with needSave false to feed listeners only.
        addPointsAndNotify(point, channelNumber, true);
    }

    /**
     * 增加点数据
     *
     * @param point         点数据
     * @param channelNumber 通道号
     * @param needSave      是否保存
     */
    void addPointsAndNotify(@NonNull int[] point, int channelNumber, boolean needSave) {

        // With needSave false the samples reach the point listener but are never stored, so later
        // getPointsByChannel readers do not see them.
        if(needSave) {
            // 增加点数据
            List<int[]> points = pointsByChannel.get(channelNumber);
            if (points == null) {
                points = new ArrayList<>(initialCapacity);
                pointsByChannel.put(channelNumber, points);
            }
            points.add(point);
        }

        // 回调每个点
        if (addPointListener != null) {
            // One callback per sample, all with the same channel: an array of 3 values gives 3
            // onAddPoint calls. Storage happens before these calls, so the listener can already
            // find this array in the stored list.
            for (int value: point) {
                addPointListener.onAddPoint(value, channelNumber);
            }
        }
    }

    // 存储字节流
    void putKeyedBytes(int key, @NonNull byte[] bytes, int channelNumber) {
        // The inner map for a channel is created on its first key.
        SparseArray<byte[]> source = keyedBytes.get(channelNumber);
        if(source == null) {
            source = new SparseArray<>();
            keyedBytes.put(channelNumber, source);
        }
        source.put(key, bytes);
    }

    // 获取字节流
    @NonNull
    SparseArray<SparseArray<byte[]>> getKeyedBytes() {
        // Returns the live nested map, so changes made through it affect what later readers see.
        return keyedBytes;
    }

    @Nullable
    byte[] getRawData() {
        return rawData;
    }

    void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @NonNull
    SparseArray<List<int[]>> getPointsByChannel() {
        return pointsByChannel;
    }

    @NonNull
    SparseArray<List<byte[]>> getPacketsByChannel() {
        return packetsByChannel;
    }

    /**
     * Both blood oxygen notifications go to the same listener, through two overloads of
     * onBloodOxygenDataChanged.
     */
    void notifyBloodOxygenRaw(byte[] spo2,byte[] mp) {
        if(bloodOxygenListener != null) {
            bloodOxygenListener.onBloodOxygenDataChanged(spo2,mp);
        }
    }

    /**
     * Like every notify method here, this does nothing when no listener is set; an event raised
     * before registration is lost.
     */
    void notifyBloodOxygenData(BloodOxygenData data) {
        if(bloodOxygenListener != null)
            bloodOxygenListener.onBloodOxygenDataChanged(data);
    }

    void notifyDataPartTwoStart() {
        if(dataPartTwoListener != null)
            dataPartTwoListener.onDataStart();
    }

    void notifyDataPartTwoProgress(float progress) {
        if(dataPartTwoListener != null)
            dataPartTwoListener.onDataProgress(progress);
    }

    void notifyDataPartTwoEnd(boolean isSuccess) {
        if(dataPartTwoListener != null)
            dataPartTwoListener.onDataEnd(isSuccess);
    }

    void notifyBodyFatChecking() {
        if(bodyFatScaleListener != null)
            bodyFatScaleListener.onChecking();
    }

    void notifyBodyFatResult(float result) {
        if(bodyFatScaleListener != null)
            bodyFatScaleListener.onResult(result);
    }

    void notifyBloodPressureReady() {
        if(bloodPressureListener != null)
            bloodPressureListener.onDeviceReady();
    }

    void notifyBloodPressureRequestStart() {
        if(bloodPressureListener != null)
            bloodPressureListener.onDeviceRequestStart();
    }

    void notifyBloodPressureStart() {
        if(bloodPressureListener != null)
            bloodPressureListener.onDeviceStart();
    }

    void notifyBloodPressureChanged(int cuffPressure, int cuffStatus) {
        if(bloodPressureListener != null)
            bloodPressureListener.onBloodPressureChanged(cuffPressure, cuffStatus);
    }

    void notifyBloodPressureResult(BloodPressureData data) {
        if(bloodPressureListener != null)
            bloodPressureListener.onBloodPressureResult(data);
    }

    void notifyBloodPressureError(BloodPressureError error) {
        if(bloodPressureListener != null)
            bloodPressureListener.onError(error);
    }

    void notifyBloodPressureStop() {
        if(bloodPressureListener != null)
            bloodPressureListener.onDeviceStop();
    }

    void notifyBloodSugarResult(BloodSugarData bloodSugarData) {
        if(bloodSugarListener != null)
            bloodSugarListener.onSuccess(bloodSugarData);
    }

    void notifyBloodSugarError(int errorCode) {
        if(bloodSugarListener != null)
            bloodSugarListener.onError(errorCode);
    }

    // 离线数据的数量
    void notifyOfflineNumber(int number) {
        if(offlineECGListener != null)
            offlineECGListener.onOfflineNumber(number);
    }

    void notifyOfflineEcgStart() {
        if(offlineECGListener != null)
            offlineECGListener.onDataStart();
    }

    void notifyOfflineEcgProgress(float progress) {
        if(offlineECGListener != null)
            offlineECGListener.onDataProgress(progress);
    }

    void notifyOfflineEcgEnd(long timestamp, byte[] data) {
        if(offlineECGListener != null)
            offlineECGListener.onDataEnd(timestamp, data);
    }

    /**
     * 设置血氧数据接收监听
     *
     * @param bloodOxygenListener 血氧监听
     */
    void setBloodOxygenListener(BloodOxygenListener bloodOxygenListener) {
        // Each setter keeps one listener of its kind: a new call replaces the previous one, and
        // passing null stops those events.
        this.bloodOxygenListener = bloodOxygenListener;
    }

    /**
     * 设置点数据实时回调
     *
     * @param addPointListener 点数据监听
     */
    void setOnAddPointListener(OnAddPointListener addPointListener) {
        this.addPointListener = addPointListener;
    }

    /**
     * 设置心电第二份数据的回调
     *
     * @param dataPartTwoListener part two 数据回调
     */
    void setDataPartTwoListener(DataPartTwoListener dataPartTwoListener) {
        this.dataPartTwoListener = dataPartTwoListener;
    }

    /**
     * 设置血压监听
     *
     * @param bloodPressureListener 血压监听
     */
    void setBloodPressureListener(BloodPressureListener bloodPressureListener) {
        this.bloodPressureListener = bloodPressureListener;
    }

    /**
     * 设置血糖监听
     *
     * @param bloodSugarListener 血糖监听
     */
    void setBloodSugarListener(BloodSugarListener bloodSugarListener) {
        this.bloodSugarListener = bloodSugarListener;
    }

    /**
     * 通用 ECG 离线监听
     *
     * @param offlineECGListener 离线监听
     */
    void setOfflineECGListener(OfflineECGListener offlineECGListener) {
        this.offlineECGListener = offlineECGListener;
    }

    /**
     * 体脂数据监听
     *
     * @param bodyFatScaleListener 体脂数据回调
     */
    void setBodyFatScaleListener(BodyFatScaleListener bodyFatScaleListener) {
        this.bodyFatScaleListener = bodyFatScaleListener;
    }

    /**
     * 清除数据
     */
    void clearAllData() {
        // The containers are cleared in place, not replaced, so references already obtained from
        // the getters now see them empty. Listeners stay registered.
        packetsByChannel.clear();
        pointsByChannel.clear();
        rawData = null;
        keyedBytes.clear();
    }

    /**
     * 清除监听
     */
    void clearListeners() {
        // Only the listeners are dropped; stored points, packets and keyed bytes remain.
        bloodOxygenListener = null;
        addPointListener = null;
        dataPartTwoListener = null;
        bloodPressureListener = null;
        bloodSugarListener = null;
        offlineECGListener = null;
        bodyFatScaleListener = null;
    }

}
