package com.selbelor.heartbeat.bean.eventbus;

/**
 * 消息已读，刷新消息列表
 */
public class MessageRefresh {
}
