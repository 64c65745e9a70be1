/*
 * Plain mutable holder for one report row: the int values hr, qtc, qrs and sdnn, display strings
 * and flags are set one by one through setters and read back by getters, and nothing is computed
 * or validated here.
 */
package com.selbelor.heartbeat.bean;

/**
 * 健康报告列表的一项（心律失常 1 / 心肌缺血 3 / 心脏负荷 5）
 */
public class CycReportBean {
    /**
     * id, type and state are ints that default to 0 until set, and 0 is not one of the type codes
     * 1, 3 or 5.
     */
    private int id;
    private int type;
    private int state;
    /**
     * hr, qtc, qrs and sdnn share their names and int type with EcgReportBean's getters, so values
     * copy across without conversion.
     */
    private int hr;
    private int qtc;
    private int qrs;
    private int sdnn;
    private int reportBackground;
    private int reportBpmTextColor;
    /**
     * The boolean flags use get-prefixed getters (getIsConsultation, getReportDown, getReportUp)
     * and default to false.
     */
    private boolean isConsultation;
    private boolean reportDown;
    private boolean reportUp;
    /**
     * reportTop, reportTime and reportBottom are free text with no format rule here.
     */
    private String reportTop;
    private String reportTime;
    private String reportBottom;
    /**
     * reportBpm is a String while hr is an int, so the shown text and the stored rate are set
     * separately and can differ.
     */
    private String reportBpm;
    private String reportRemote;
    /**
     * fileReport and consultation_url are plain strings; null means the value was never set.
     */
    private String fileReport;
    private String consultation_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public void setReportBackground(int reportBackground) {
        this.reportBackground = reportBackground;
    }

    public void setReportBpmTextColor(int reportBpmTextColor) {
        this.reportBpmTextColor = reportBpmTextColor;
    }

    public boolean getIsConsultation() {
        return isConsultation;
    }

    public void setIsConsultation(boolean isConsultation) {
        this.isConsultation = isConsultation;
    }

    public boolean getReportDown() {
        return reportDown;
    }

    public void setReportDown(boolean reportDown) {
        this.reportDown = reportDown;
    }

    public boolean getReportUp() {
        return reportUp;
    }

    public void setReportUp(boolean reportUp) {
        this.reportUp = reportUp;
    }

    public String getReportTop() {
        return reportTop;
    }

    public void setReportTop(String reportTop) {
        this.reportTop = reportTop;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportBottom(String reportBottom) {
        this.reportBottom = reportBottom;
    }

    public String getReportBpm() {
        return reportBpm;
    }

    public void setReportBpm(String reportBpm) {
        this.reportBpm = reportBpm;
    }

    public void setReportRemote(String reportRemote) {
        this.reportRemote = reportRemote;
    }

    public String getFileReport() {
        return fileReport;
    }

    public void setFileReport(String fileReport) {
        this.fileReport = fileReport;
    }

    public String getConsultation_url() {
        return consultation_url;
    }

    public void setConsultation_url(String consultation_url) {
        this.consultation_url = consultation_url;
    }
}
