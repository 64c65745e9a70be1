/*
 * Pairs a doctor id with a bdCode, both kept as strings and set through plain setters.
 */
package com.selbelor.heartbeat.bean.doctor;

/**
 * 医生编号
 */
public class DoctorCode {
    private String id;
    private String bdCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBdCode() {
        return bdCode;
    }

    public void setBdCode(String bdCode) {
        this.bdCode = bdCode;
    }
}
