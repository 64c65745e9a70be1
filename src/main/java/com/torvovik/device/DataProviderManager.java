/*
 * Keeps one DataProvider per device in a process-wide singleton, keyed by the device's hashCode.
 * getProvider creates a provider on first request and returns that same one afterwards. release
 * clears the provider's listeners and data and drops the entry, so a later getProvider for that
 * device starts with a fresh, empty provider.
 */
package com.torvovik.device;

import android.util.SparseArray;

import androidx.annotation.NonNull;

class DataProviderManager {
    private static DataProviderManager instance;
    /**
     * The key is the int hashCode, so two devices with equal hash codes would share one provider.
     */
    private final SparseArray<DataProvider> providers = new SparseArray<>();

    private DataProviderManager() {
    }

    public static DataProviderManager getInstance() {
        //检查实例，如果不存在，就进入同步代码块
        if (instance == null) {
            synchronized (DataProviderManager.class) {
                //再次检查实例，如果不存在，就创建实例
                if (instance == null) {
                    instance = new DataProviderManager();
                }
            }
        }
        return instance;
    }

    public void release(TorvovikDevice device) {
        DataProvider provider = providers.get(device.hashCode());
        if (provider != null) {
            provider.clearListeners();
            provider.clearAllData();
        }
        providers.remove(device.hashCode());
    }

    @NonNull
    public DataProvider getProvider(TorvovikDevice device) {
        DataProvider provider = providers.get(device.hashCode());

        if (provider == null) {
            provider = new DataProvider();

            providers.put(device.hashCode(), provider);
        }

        return provider;
    }
}
