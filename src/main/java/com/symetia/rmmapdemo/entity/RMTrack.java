/*
 * Track description whose fields are all final except the point list, which is held by reference.
 * getPointList returns the stored list itself and setPointList swaps it, so appending to the list
 * passed in changes the track's points.
 */
package com.symetia.rmmapdemo.entity;

import java.util.List;

/**
 * 一辆车的轨迹: 点列与轨迹线、已播放线的样式
 */
public class RMTrack {
    private final int trackID;
    private final String trackName;
    private final String vehicleId;
    /**
     * The constructor keeps the caller's list rather than a copy, so the field is null if the
     * caller passes null.
     */
    private List<RMGPSPoint> pointList;
    private final int trackColor;
    private final int callbackLineWidth;
    private final int callbackLineColor;

    public RMTrack(int trackID, String trackName, String vehicleId, List<RMGPSPoint> pointList,
                   int trackColor, int callbackLineWidth, int callbackLineColor) {
        this.trackID = trackID;
        this.trackName = trackName;
        this.vehicleId = vehicleId;
        this.pointList = pointList;
        this.trackColor = trackColor;
        this.callbackLineWidth = callbackLineWidth;
        this.callbackLineColor = callbackLineColor;
    }

    public int getTrackID() {
        return trackID;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public List<RMGPSPoint> getPointList() {
        return pointList;
    }

    public void setPointList(List<RMGPSPoint> pointList) {
        this.pointList = pointList;
    }

    public int getTrackColor() {
        return trackColor;
    }

    /** 已播放部分轨迹线的宽度(像素) */
    public int getCallbackLineWidth() {
        return callbackLineWidth;
    }

    /** 已播放部分轨迹线的颜色 */
    public int getCallbackLineColor() {
        return callbackLineColor;
    }
}
