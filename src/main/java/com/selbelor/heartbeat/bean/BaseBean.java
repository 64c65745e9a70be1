/*
 * Holds the two fields common to app-server replies and exposes them read-only; BaseResultBean
 * adds the data payload on top.
 */
package com.selbelor.heartbeat.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code 为 1 表示成功，msg 为提示信息
 */
public class BaseBean implements Serializable {
    /**
     * A reply with no code key leaves this at 0, which is not the success value.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
