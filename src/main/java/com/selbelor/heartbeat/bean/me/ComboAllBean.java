/*
 * Holds a name and a pay value, both strings filled through setters.
 */
package com.selbelor.heartbeat.bean.me;

/**
 * 全部套餐的一项
 */
public class ComboAllBean {
    private String name;
    private String pay;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
