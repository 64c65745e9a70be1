/*
 * Constant list of advertised names used as the default scan rule; with fuzzy matching a shorter
 * entry such as WeCardio STD also matches longer names that contain it.
 */
package com.torvovik.device;

/**
 * 支持的设备广播名，与 {@link TorvovikDevice} 中 selectDeviceType 的名字一致
 */
public class TorvovikDeviceType {

    /**
     * 默认扫描规则使用的全部设备名（模糊匹配，"BeneCheck" 为包含关系）
     */
    public static final String[] SUMMARY = {
            "SimpleBLE",
            "WeCardio STD",
            "WeCardio STDF",
            "WeCardio TTM",
            "WeCardio PLUS",
            "WeCardio LTS",
            "MEDXING-SpO2",
            "MEDXING-NIBP",
            "MEDXING-BMI",
            "BeneCheck"
    };

    private TorvovikDeviceType() {
    }
}
