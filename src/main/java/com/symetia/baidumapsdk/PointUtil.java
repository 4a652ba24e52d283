/*
 * Converts Baidu map coordinates to screen pixels, either through the map's Projection or through
 * a linear formula that uses the corners and scales BDMapView computes. Also tests whether two
 * touch points lie within a small square tolerance of each other.
 */
package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

public class PointUtil {
    /**
     * 点是否在框内
     */
    public static boolean isContains(Point mouseDown, Point mouseMove) {
        // True when both axis differences are at most RmMapView.distance. For example, with a
        // distance of 10, a move from (100, 100) to (108, 95) counts as inside.
        return Math.abs(mouseMove.x - mouseDown.x) <= RmMapView.distance && Math.abs(mouseMove.y - mouseDown.y) <= RmMapView.distance;
    }

    /**
     * ---------------------百度地图坐标转屏幕-----------------------
     */
    public static Point changeBDPoint(LatLng mLatLng, Projection mProjection) {
        return mProjection.toScreenLocation(mLatLng);
    }

    /**
     * ---------------------经纬度转屏幕-----------------------
     *
     * @param mSouthWestLatlng 左下角经纬度
     * @param mNorthEastLatlng 右上角经纬度
     * @param mLatLng          转换位置经纬度
     */
    public static Point changeBDPoint(LatLng mSouthWestLatlng, LatLng mNorthEastLatlng, LatLng mLatLng, double xScale, double yScale) {
        // Maps linearly from the southwest corner: x grows east from the left edge and y grows
        // south from the top edge. With the setScale example, (116.2, 39.9) gives x = 0.2 * 1000 =
        // 200 and y = 0.1 * 4000 = 400. Returns null while either scale is not positive, including
        // NaN. The int casts truncate toward zero.
        Point mPoint = null;
        int x = 0;
        int y = 0;
        if (xScale > 0 && yScale > 0) {
            x = (int) ((mLatLng.longitude - mSouthWestLatlng.longitude) * xScale);
            y = (int) ((mNorthEastLatlng.latitude - mLatLng.latitude) * yScale);

            mPoint = new Point(x, y);
        }
        return mPoint;
    }

    /**
     * ---------------------rmgps转屏幕-----------------------
     */
    public static Point changeFromBDLaglng(RMGPSPoint mLaglng, Projection mProjection) {
        // The RMGPSPoint values are passed to the projection as they are, with no coordinate
        // conversion.
        LatLng mMarker = new LatLng(mLaglng.latitude, mLaglng.longitude);
        return mProjection.toScreenLocation(mMarker);
    }
}
