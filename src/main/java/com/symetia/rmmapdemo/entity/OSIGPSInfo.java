package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * 消息服务器推送的一条车辆GPS信息 (Serializable: a Node keeps one, and Node copies by serialization)
 */
public class OSIGPSInfo implements Serializable {
    public double latitude;
    public double longitude;
    /** GPS时间, 秒 */
    public long time;
    /** 速度, 百分之一 km/h */
    public float speed;
    /** 方向, 度 (90 = 东) */
    public int direction;
}
