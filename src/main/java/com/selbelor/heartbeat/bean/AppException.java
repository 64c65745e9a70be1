/*
 * Exception carrying only a message, handed unchanged to Exception, with no cause or error code
 * attached.
 */
package com.selbelor.heartbeat.bean;

/**
 * 服务器返回非成功状态码时的异常，message 为服务器的 msg
 */
public class AppException extends Exception {

    public AppException(String msg) {
        super(msg);
    }
}
