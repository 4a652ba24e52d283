/*
 * Builds views for the map: a static vehicle marker view, which is delegated to MapUtils, and a
 * plain TextView used as an info window.
 */
package com.symetia.rmmapdemo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.MapUtils;

/**
 * 地图标注与信息窗的view
 */
public class ViewUtil {
    private final Context mContext;

    public ViewUtil(Context context) {
        mContext = context;
    }

    /**
     * 车辆标注的view: 车名与按航向、报警状态选的车辆图标. 每次新建(图标随即被画成位图, 上一个 vehicleView 不再需要);
     * context 已不在或不是 Activity、或无数据时为 null.
     */
    public static View getVehicleView(Context context, RMGPSData rmgpsData, View vehicleView) {
        // Also returns null for an Application or Service context, since only an Activity passes
        // this check.
        if (!(context instanceof Activity) || rmgpsData == null) {
            return null;
        }
        // The alarm flag becomes 2 and anything else becomes 1 as the last argument, and the
        // course field is passed unchanged.
        return MapUtils.getMarkerView((Activity) context, rmgpsData.mVehicleName, rmgpsData.course, rmgpsData.isHasAlarm ? 2 : 1);
    }

    /**
     * 默认信息窗: 显示 title 的文本框, 点击交给 listener
     */
    public View getDefaultInfoWindowView(int type, String title, View.OnClickListener listener) {
        TextView textView = new TextView(mContext);
        textView.setText(title);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setOnClickListener(listener);
        return textView;
    }
}
