package com.torvovik.device.callback;

import com.torvovik.device.data.BloodOxygenData;

/**
 * 血氧数据监听
 */
public interface BloodOxygenListener {

    /**
     * 波形帧，各 10 个值
     */
    void onBloodOxygenDataChanged(byte[] spo2Wave, byte[] mp);

    /**
     * 检测结果
     */
    void onBloodOxygenDataChanged(BloodOxygenData data);
}
