// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A change BaiduMap applies: new centre (null = keep), zoom (NaN = keep), or a box to fit in the view. */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds fit;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds fit) {
        this.target = target;
        this.zoom = zoom;
        this.fit = fit;
    }
}
