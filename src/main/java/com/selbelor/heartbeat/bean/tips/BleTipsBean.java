package com.selbelor.heartbeat.bean.tips;

/**
 * 蓝牙检测提示
 */
public class BleTipsBean {
}
