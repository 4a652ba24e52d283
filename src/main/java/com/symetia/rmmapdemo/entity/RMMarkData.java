/*
 * Plain mutable record of one map mark, whose ID is an untyped Object, so any key type can be
 * stored.
 */
package com.symetia.rmmapdemo.entity;

/**
 * 地图上的一个标注点
 */
public class RMMarkData {
    public Object mMarkID;
    public String mMarkName;
    public RMGPSPoint mRMGPSPoint;
    public String mMarkInfo;

    public RMMarkData(Object markID, String markName, RMGPSPoint point, String markInfo) {
        mMarkID = markID;
        mMarkName = markName;
        mRMGPSPoint = point;
        mMarkInfo = markInfo;
    }
}
