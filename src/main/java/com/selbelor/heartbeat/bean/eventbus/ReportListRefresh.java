package com.selbelor.heartbeat.bean.eventbus;

/**
 * 申请报告后刷新报告列表
 */
public class ReportListRefresh {
}
