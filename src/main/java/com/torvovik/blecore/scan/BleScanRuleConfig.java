/*
 * Holds the filter rule BleScanner applies, filled in through a Builder that writes straight into
 * a single config instance. Fields left unset stay null or false, which BleScanner treats as no
 * name, MAC or service filter; the timeout defaults to 10000 ms.
 */
package com.torvovik.blecore.scan;

import java.util.UUID;

/**
 * 扫描规则：广播名（精确或包含）、MAC、服务 UUID、超时，以及连接时的 autoConnect 参数
 */
public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private String deviceMac;
    private boolean autoConnect;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public boolean isFuzzy() {
        return fuzzy;
    }

    /**
     * @return 扫描时长（毫秒），不大于 0 表示不自动停止
     */
    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        /**
         * build returns this same object, so calling setters after build still changes the config
         * already handed out.
         */
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        /**
         * @param fuzzy true：广播名包含其中一个名字即可；false：必须相等
         */
        public Builder setDeviceName(boolean fuzzy, String... name) {
            // Calling setDeviceName with no names stores an empty array, which matches every
            // device name.
            config.fuzzy = fuzzy;
            config.deviceNames = name;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
