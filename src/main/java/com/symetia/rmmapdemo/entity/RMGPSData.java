/*
 * Mutable holder of one vehicle's map data, with a fluent builder.
 */
package com.symetia.rmmapdemo.entity;

/**
 * 一辆车在地图上的GPS数据; 地图按 mVehicleName 区分车辆
 */
public class RMGPSData {
    public String mVehicleID;
    public String mVehicleName;
    public String mGroupName;
    public String mGpsTime;
    public RMGPSPoint mRMGPSPoint;
    public float mSpeed;
    /** 航向, 百分之一度 (9000 = 东) */
    public int course;
    public boolean isHasAlarm;
    public String mAlarmName;

    /**
     * Each builder wraps one RMGPSData from the moment it is created, and build returns that same
     * object, so setters called after build still change it. course, isHasAlarm, mAlarmName and
     * mGroupName have no builder setter and stay 0, false or null unless they are assigned
     * directly.
     */
    public static class RMGPSDataBuild {
        private final RMGPSData data = new RMGPSData();

        public RMGPSDataBuild setVehicleName(String vehicleName) {
            data.mVehicleName = vehicleName;
            return this;
        }

        public RMGPSDataBuild setVehicleID(String vehicleID) {
            data.mVehicleID = vehicleID;
            return this;
        }

        public RMGPSDataBuild setGpsTime(String gpsTime) {
            data.mGpsTime = gpsTime;
            return this;
        }

        public RMGPSDataBuild setRMGPSPoint(RMGPSPoint point) {
            data.mRMGPSPoint = point;
            return this;
        }

        public RMGPSDataBuild setSpeed(float speed) {
            data.mSpeed = speed;
            return this;
        }

        public RMGPSData build() {
            return data;
        }
    }
}
