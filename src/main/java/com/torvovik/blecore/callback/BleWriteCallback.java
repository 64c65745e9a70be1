package com.torvovik.blecore.callback;

import com.torvovik.blecore.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * @param current   已写入的包序号，从 1 开始
     * @param total     分包总数
     * @param justWrite 本次写入的包
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
