package com.symetia.rmmapdemo.entity;

/**
 * 消息服务器推送的一条车辆GPS信息
 */
public class OSIGPSInfo {
    public double latitude;
    public double longitude;
    /** GPS时间, 秒 */
    public long time;
    /** 速度, 百分之一 km/h */
    public float speed;
}
