package com.symetia.rmmapdemo.entity;

/**
 * 消息服务器推送的一条报警信息
 */
public class OSIAlarmInfo {
    /** 报警时间 */
    public long alarmTime;
    /** 报警类型 */
    public int alarmType;
}
