package com.selbelor.heartbeat.bean.eventbus;

/**
 * 联系人有变动，刷新联系人列表
 */
public class ContactRefreshEvent {
}
