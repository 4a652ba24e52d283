/*
 * Base FrameLayout for map bindings, in which all three constructors call the abstract initView.
 * Vehicle and track operations go through the AbstractBaseInfoMap and TrackInfoMap that the
 * subclass returns from the two getters. Each listener setter stores one listener in a protected
 * field and replaces any earlier one, and calling the listeners is left to the subclass.
 */
package com.symetia.rmmapdemo.api;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.symetia.rmmapdemo.entity.RMGPSData;

/**
 * 地图控件: 各地图SDK的实现在 initView 中加入自己的地图. 宿主把 onCreate/onResume/onPause/onDestroy 转给它,
 * 车辆与标注通过 getBaseInfoMapUtil, 轨迹通过 getTrackInfoMapUtil.
 */
public abstract class RmMapView extends FrameLayout {
    /** 聚合距离(像素): 横纵都不超过它的车辆合为一个聚合标注 */
    public static final int distance = 60;

    protected OnMyMarkerClickListener mOnMyMarkerClickListener;
    protected OnMyMapTouchListener mOnMyMapTouchListener;
    protected OnMyMapDoubleClickListener mOnMyMapDoubleClickListener;
    protected onMapStatusChangeListener onMapStatusChangeListener;
    private View mInfoWindowView;

    public RmMapView(Context context) {
        super(context);
        // initView runs inside the superclass constructor, before the subclass's own field
        // initializers, so a subclass field that has an initializer is reset after initView
        // assigns it.
        initView(context);
    }

    public RmMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RmMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public abstract void initView(Context context);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract AbstractBaseInfoMap getBaseInfoMapUtil();

    public abstract TrackInfoMap getTrackInfoMapUtil();

    /** 点击车辆标注时显示的信息窗, null 时不显示 */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    /**
     * Only the listener set last is kept.
     */
    public void setOnMyMarkerClickListener(OnMyMarkerClickListener listener) {
        mOnMyMarkerClickListener = listener;
    }

    public void setOnMyMapTouchListener(OnMyMapTouchListener listener) {
        mOnMyMapTouchListener = listener;
    }

    /**
     * The interface type begins with a lowercase letter and the field has the same name; in
     * expressions inside subclasses, that simple name means the field.
     */
    public void setOnMapStatusChangeListener(onMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    /** 点击了车辆标注, 参数为该车的GPS数据 */
    public interface OnMyMarkerClickListener {
        void onMyMarkerClick(RMGPSData rmgpsData);
    }

    /** 点击了地图空白处 */
    public interface OnMyMapTouchListener {
        void onMyMapTouch();
    }

    public interface OnMyMapDoubleClickListener {
        void onMyMapDoubleClick();
    }

    /** 地图移动或缩放结束 */
    public interface onMapStatusChangeListener {
        void onMapStatusChange();
    }
}
