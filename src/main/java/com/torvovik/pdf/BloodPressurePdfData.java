package com.torvovik.pdf;

/**
 * One blood pressure reading for the PDF: a timestamp in milliseconds, systolic and diastolic
 * pressure in mmHg, and pulse rate.
 */
public class BloodPressurePdfData {

    private final long timeInMillis;
    private final int systolic;
    private final int diastolic;
    private final int hr;

    public BloodPressurePdfData(long timeInMillis, int systolic, int diastolic, int hr) {
        this.timeInMillis = timeInMillis;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.hr = hr;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getHr() {
        return hr;
    }
}
