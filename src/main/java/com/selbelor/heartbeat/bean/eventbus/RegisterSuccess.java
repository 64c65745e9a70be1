package com.selbelor.heartbeat.bean.eventbus;

/**
 * 注册成功
 */
public class RegisterSuccess {
}
