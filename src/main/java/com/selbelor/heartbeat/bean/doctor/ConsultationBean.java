/*
 * Mutable record for one consultation: state, type and patient_report_id are ints defaulting to 0,
 * while the id, date, opinion and report link are strings filled through setters.
 */
package com.selbelor.heartbeat.bean.doctor;

/**
 * 咨询记录
 */
public class ConsultationBean {
    /**
     * consultationId is a String while patient_report_id is an int, so matching one against a
     * report id needs a conversion.
     */
    private String consultationId;
    private int state;
    private String doctor_opinion;
    private String report_url;
    private String created;
    private int type;
    private int patient_report_id;

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDoctor_opinion(String doctor_opinion) {
        this.doctor_opinion = doctor_opinion;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    /**
     * created is stored as received text with no date parsing.
     */
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPatient_report_id() {
        return patient_report_id;
    }

    public void setPatient_report_id(int patient_report_id) {
        this.patient_report_id = patient_report_id;
    }
}
