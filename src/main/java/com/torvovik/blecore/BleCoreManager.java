/*
 * A lazily created singleton that forwards notification subscriptions to the Building singleton,
 * so it works on the same state that BleManager reaches.
 */
package com.torvovik.blecore;

import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.data.BleDevice;

/**
 * {@link BleManager} 的别名入口，委托给 {@link Building}
 */
public class BleCoreManager {

    private BleCoreManager() {
    }

    public static BleCoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class delays creating the instance until the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final BleCoreManager INSTANCE = new BleCoreManager();
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        Building.getInstance().notify(bleDevice, serviceUuid, charUuid, callback);
    }
}
