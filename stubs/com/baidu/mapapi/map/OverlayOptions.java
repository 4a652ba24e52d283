// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay accepts: MarkerOptions or PolylineOptions. */
public abstract class OverlayOptions {
    int zIndex;

    OverlayOptions() {}

    abstract Overlay create(BaiduMap map, long seq);
}
