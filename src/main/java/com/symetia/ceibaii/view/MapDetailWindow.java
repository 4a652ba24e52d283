/*
 * Fills one inflated text view with a vehicle's name, speed and fix time and shows it as the map's
 * info window at the vehicle's point. The text is updated before the window is shown, and
 * isShowing tracks only the show and dismiss calls made through this class.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.symetia.ceibaii.R;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;

/**
 * 小地图上车辆的信息窗: 车名、速度和定位时间, 跟随车辆
 */
public class MapDetailWindow {
    private final AbstractBaseInfoMap mBaseInfoMap;
    private final TextView mDetailView;
    private boolean isShowing;

    public MapDetailWindow(Context context, AbstractBaseInfoMap baseInfoMap) {
        mBaseInfoMap = baseInfoMap;
        // Inflated once and reused for every marker, so each show replaces the previous text.
        mDetailView = (TextView) LayoutInflater.from(context).inflate(R.layout.video_map_detail, null);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void updateMapDetailView(RMGPSData rmgpsData) {
        mDetailView.setText(mDetailView.getContext().getString(R.string.video_map_detail,
                rmgpsData.mVehicleName, rmgpsData.mSpeed, rmgpsData.mGpsTime));
    }

    public void updateInfoWindow(RMGPSData rmgpsData) {
        mBaseInfoMap.showInfoWindow(mDetailView, rmgpsData.mRMGPSPoint);
        isShowing = true;
    }

    public void dismiss() {
        mBaseInfoMap.hideInfoWindow();
        isShowing = false;
    }
}
