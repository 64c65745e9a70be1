/*
 * Listener for a notification subscription: whether enabling it succeeded, then each changed
 * characteristic value as raw bytes.
 */
package com.torvovik.blecore.callback;

import com.torvovik.blecore.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
