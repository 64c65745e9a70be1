package com.torvovik.device.callback;

/**
 * 实时点数据监听，每解析出一个采样点回调一次
 */
public interface OnAddPointListener {

    /**
     * @param value   采样值
     * @param channel 通道号（1、2、3）
     */
    void onAddPoint(int value, int channel);
}
