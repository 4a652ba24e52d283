// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

/** Only a parameter type of OnMapClickListener.onMapPoiClick; the stand-in map has no POIs, so none is made. */
public final class MapPoi {
    private MapPoi() {}
}
