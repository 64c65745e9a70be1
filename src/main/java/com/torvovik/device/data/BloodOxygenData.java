/*
 * Mutable result holder whose setters store values as given, except setPulseRate, which keeps only
 * the low byte.
 */
package com.torvovik.device.data;

/**
 * 血氧检测结果：血氧饱和度、PI、脉率以及 5 × 10 个波形字节
 */
public class BloodOxygenData {

    private int bloodOxygen;
    private float pi;
    private int pulseRate;
    private byte[] data;

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public float getPi() {
        return pi;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    /**
     * 传入的是有符号字节，按 0..255 取值
     */
    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        // Masking to the low byte turns a signed -76 into 180.
        this.pulseRate = pulseRate & 0xFF;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
