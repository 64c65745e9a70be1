/*
 * Callbacks for one blood pressure measurement, from the device becoming ready through cuff
 * pressure updates to a BloodPressureData result, a BloodPressureError or stop.
 */
package com.torvovik.device.callback;

import com.torvovik.device.data.BloodPressureData;
import com.torvovik.device.data.BloodPressureError;

/**
 * 血压计监听
 */
public interface BloodPressureListener {

    void onDeviceReady();

    void onDeviceRequestStart();

    void onDeviceStart();

    /**
     * 测量过程中的袖带压
     */
    void onBloodPressureChanged(int cuffPressure, int cuffStatus);

    void onBloodPressureResult(BloodPressureData data);

    void onError(BloodPressureError error);

    void onDeviceStop();
}
