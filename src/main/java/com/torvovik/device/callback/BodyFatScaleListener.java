/*
 * Reports that a scale measurement is in progress, then a single float result.
 */
package com.torvovik.device.callback;

/**
 * 体脂秤监听
 */
public interface BodyFatScaleListener {

    /**
     * 正在测量
     */
    void onChecking();

    void onResult(float result);
}
