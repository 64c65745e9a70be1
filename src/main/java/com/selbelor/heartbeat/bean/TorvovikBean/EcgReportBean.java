/*
 * Mutable holder for one cloud ECG report: the id and measurements are ints, links and findings
 * are strings, and values are filled through setters.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

/**
 * 云端返回的心电报告
 */
public class EcgReportBean {
    private int id;
    private String file_url;
    private String file_report;
    /**
     * hr, qtc, qrs and sdnn default to 0 when absent, so 0 cannot be told apart from a missing
     * value.
     */
    private int hr;
    private int qtc;
    private int qrs;
    private int sdnn;
    /**
     * stopLight is an int code whose values are not defined in this class.
     */
    private int stopLight;
    private String findings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_report() {
        return file_report;
    }

    public void setFile_report(String file_report) {
        this.file_report = file_report;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getQtc() {
        return qtc;
    }

    public void setQtc(int qtc) {
        this.qtc = qtc;
    }

    public int getQrs() {
        return qrs;
    }

    public void setQrs(int qrs) {
        this.qrs = qrs;
    }

    public int getSdnn() {
        return sdnn;
    }

    public void setSdnn(int sdnn) {
        this.sdnn = sdnn;
    }

    public void setStopLight(int stopLight) {
        this.stopLight = stopLight;
    }

    public void setFindings(String findings) {
        this.findings = findings;
    }
}
