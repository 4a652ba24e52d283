/*
 * Gives out map views, creating a new BDMapView for the given context on each call.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;

import com.symetia.baidumapsdk.BDMapView;
import com.symetia.rmmapdemo.api.RmMapView;

/**
 * @Description : 获取地图的通用类
 */
public class MapManager {

    public RmMapView getRmMapView(Context context) {
        return new BDMapView(context);
    }
}
