/*
 * Abstract, serializable carrier of a numeric error code and a description; subclasses pick the
 * code, and toString prints both, e.g. OtherException{code=102, description='x'}.
 */
package com.torvovik.blecore.exception;

import java.io.Serializable;

/**
 * BLE 操作失败的原因：错误码和描述
 */
public abstract class BleException implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    protected BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description='" + description + "'}";
    }
}
