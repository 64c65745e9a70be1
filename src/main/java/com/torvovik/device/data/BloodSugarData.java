/*
 * Immutable reading whose constructor stores type, date-time parts and value unchanged, with no
 * range checks on any of them.
 */
package com.torvovik.device.data;

/**
 * 血糖仪结果。type：1 血糖，2 尿酸，3 总胆固醇；month 从 0 开始；value 为设备原始值
 */
public class BloodSugarData {

    private final int type;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int value;

    /**
     * All arguments are positional ints, so a swapped order still compiles; keep the order type,
     * year, month, day, hour, minute, value.
     */
    public BloodSugarData(int type, int year, int month, int day, int hour, int minute, int value) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getValue() {
        return value;
    }
}
