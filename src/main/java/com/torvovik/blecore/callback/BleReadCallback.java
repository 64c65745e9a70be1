/*
 * Receives the outcome of one characteristic read: the raw bytes or a BleException.
 */
package com.torvovik.blecore.callback;

import com.torvovik.blecore.exception.BleException;

public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
