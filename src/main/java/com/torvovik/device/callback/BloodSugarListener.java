/*
 * Receives a decoded meter reading as BloodSugarData or an integer error code.
 */
package com.torvovik.device.callback;

import com.torvovik.device.data.BloodSugarData;

/**
 * 血糖 / 尿酸 / 总胆固醇监听
 */
public interface BloodSugarListener {

    void onSuccess(BloodSugarData data);

    void onError(int code);
}
