/*
 * Mutable GPS point whose constructor sets only latitude and longitude.
 */
package com.symetia.rmmapdemo.entity;

/**
 * 地图上的一个GPS点
 */
public class RMGPSPoint {
    public double latitude;
    public double longitude;
    /** 速度 */
    public float speed;
    /** 航向, 度 (0 = 北, 顺时针) */
    public int direction;
    /** GPS时间, 如 "2026-12-17 08:00:00" */
    public String gpsTime;
    /** GPS时间的秒数, 轨迹回放按它定位 */
    public int secondTime;

    /**
     * speed, direction and secondTime start at 0 and gpsTime starts at null until they are
     * assigned.
     */
    public RMGPSPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public int getSecondTime() {
        return secondTime;
    }
}
