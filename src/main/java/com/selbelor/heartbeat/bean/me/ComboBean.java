/*
 * Mutable package record in which every field is a String filled through its setter, including
 * price, days and deadline.
 */
package com.selbelor.heartbeat.bean.me;

/**
 * 套餐（字段名即 JSON 键，fastjson 解析需要无参构造和 setter）
 */
public class ComboBean {
    private String id;
    private String name;
    /**
     * price is text, so arithmetic or sorting needs a parse first; e.g. "10" sorts before "9.9" as
     * text, so both must become numbers before comparing.
     */
    private String price;
    /**
     * cishu and days are strings too, and Integer.parseInt throws on null or empty text.
     */
    private String cishu;
    private String days;
    private String describes;
    private String goumai;
    /**
     * deadline and date are kept as received text with no date parsing.
     */
    private String deadline;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCishu() {
        return cishu;
    }

    public void setCishu(String cishu) {
        this.cishu = cishu;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getGoumai() {
        return goumai;
    }

    public void setGoumai(String goumai) {
        this.goumai = goumai;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
