/*
 * Holds one pushed real-time ECG message; only the inner data object is mapped, so other top-level
 * keys such as type are not kept.
 */
package com.selbelor.heartbeat.bean;

/**
 * socket 推送的实时心电：{"type":"info","data":{"uid":"","data":"","heart_rate":""}}
 * fastjson 解析，需要无参构造和 setter
 */
public class ECGSocket {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String uid;
        /**
         * data and heart_rate stay strings, so a caller must parse heart_rate itself, and null
         * means the key was absent.
         */
        private String data;
        private String heart_rate;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getHeart_rate() {
            return heart_rate;
        }

        public void setHeart_rate(String heart_rate) {
            this.heart_rate = heart_rate;
        }
    }
}
