package com.selbelor.heartbeat.bean.eventbus;

/**
 * 医生报告申请后刷新报告详情
 */
public class ApplyDoctorReportEvent {
}
