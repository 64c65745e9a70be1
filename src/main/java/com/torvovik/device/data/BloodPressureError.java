/*
 * Holds a device error code reduced to its low byte, so -1 is stored as 255.
 */
package com.torvovik.device.data;

/**
 * 血压计测量错误
 */
public class BloodPressureError {

    private final int code;

    public BloodPressureError(int code) {
        this.code = code & 0xFF;
    }

    public int getCode() {
        return code;
    }
}
