// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Linear (not Mercator) mapping for the map's current status and view size: the centre is at the middle
 * of the view, x grows east and y south, and one pixel is 360 / (256 * 2^zoom) degrees on both axes.
 * It follows the map, so a projection kept from earlier still matches the current status.
 */
public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng c = map.center;
        double d = degreesPerPixel(map.zoom);
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + (latLng.longitude - c.longitude) / d),
                (int) Math.round(map.view.getHeight() / 2.0 - (latLng.latitude - c.latitude) / d));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng c = map.center;
        double d = degreesPerPixel(map.zoom);
        return new LatLng(c.latitude - (point.y - map.view.getHeight() / 2.0) * d,
                c.longitude + (point.x - map.view.getWidth() / 2.0) * d);
    }
}
