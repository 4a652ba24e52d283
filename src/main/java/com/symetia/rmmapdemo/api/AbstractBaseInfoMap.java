/*
 * Declares, with no implementation, the map operations a map SDK binding must provide: camera and
 * zoom, map type and gestures, vehicles on the map, marks, overlays and the info window. Vehicles
 * are put on the map with addVehicleGPSOnMap and then moved through the updateVehicleGPS
 * overloads, which are looked up by vehicle name, while removeVehicleFromMap takes an ID. The
 * listener field is the only state here, and nothing in this class sets it or calls it.
 */
package com.symetia.rmmapdemo.api;

import android.view.View;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;

import java.util.List;

/**
 * 地图的基本功能: 车辆(聚合显示)、标注、覆盖物、地图状态
 */
public abstract class AbstractBaseInfoMap {
    /**
     * Protected and without a setter in this class, so only a subclass or same-package code can
     * assign it.
     */
    protected OnBaseInfoListener onBaseInfoListener;


    /** addMarkIconToMap(View, ...) 的标注已放到地图上 */
    public interface OnBaseInfoListener {
        void onRefreshData(String markID, RMGPSPoint rmgpsPoint);
    }

    /** x 纬度, y 经度 */
    public abstract void setMapCenter(double x, double y, float zoom);

    public abstract void setMapZoomLevel(float zoom);

    public abstract float getMapZoomLevel();

    public abstract float getMaxZoomLevel();

    public abstract float getMinZoomLevel();

    public abstract RMGPSPoint getMapCenter();

    public abstract List<RMGPSPoint> getMapRange();

    /**
     * Returns Object, so callers must cast to whatever type the implementation hands back;
     * getProjection works the same way.
     */
    public abstract Object getBounds();

    public abstract Object getProjection();

    /** 1 普通, 2 卫星, 3 空白 */
    public abstract void setMapDrawType(int drawType);

    public abstract void setMyLocationEnabled(boolean enable);

    public abstract void setAllGesturesEnabled(boolean enable);

    public abstract void showZoomControls(boolean isShow);

    public abstract void hideMapView();

    public abstract void showMapView();

    /** 勾选的车辆上图(聚合显示); 已在图上的车辆跳过, 位置用 updateVehicleGPS 更新 */
    public abstract void addVehicleGPSOnMap(List<RMGPSData> vehicleList);

    public abstract void updateVehicleGPS(String vehicleName, RMGPSData rmgpsData);

    public abstract void updateVehicleGPS(List<RMGPSData> updateGPSList);

    public abstract void removeVehicle(String vehicleName);

    public abstract RMGPSData queryGPSDataByVehicleName(String vehicleName);

    public abstract void lockVehicleByName(String vehicleName, boolean bLock);

    public abstract void setVehicleToMapCenter(String vehicleName);

    public abstract void peakInMap(String vehicleName);

    public abstract void addMarkIconToMap(List<RMMarkData> markList);

    /** 以 view 为图标把一辆车(按 mVehicleID)放到地图上或移动它 */
    public abstract void addMarkIconToMap(View view, RMGPSData gpsData, boolean bShowTrail);

    public abstract void removeMarkIconFromMap(List<Integer> markerList);

    /**
     * Keyed by vehicle ID, unlike removeVehicle above, which takes the vehicle name.
     */
    public abstract void removeVehicleFromMap(String vehicleID);

    public abstract void addOverlay(String trackerId, String overText, int resId, RMGPSPoint overlayLoc);

    public abstract void removeOverlay(String trackerId);

    public abstract void showInfoWindow(View view, RMGPSPoint rmgpsPoint);

    public abstract void hideInfoWindow();
}
