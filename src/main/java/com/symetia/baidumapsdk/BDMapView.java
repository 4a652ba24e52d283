/*
 * Hosts a Baidu MapView inside RmMapView, forwards the host's lifecycle calls to it, and keeps the
 * map's visible bounds, projection and pixel-per-degree scale current so helpers can place items
 * on screen. The SDK is initialised once per process in initView, which must run before onCreate;
 * onCreate and onResume fetch the map and projection, while map listeners are registered only once
 * per map. Marker clicks are matched to vehicle records held by the BaseMapBDUtil helper. Map
 * moves recompute the scale and refresh that helper's cluster points.
 */
package com.symetia.baidumapsdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.view.ViewUtil;

public class BDMapView extends RmMapView {
	public MapView mMapView;
	public float mZoom;
	public Projection mProjection;
	public LatLngBounds bound;
	public BaseMapBDUtil mBaseInfoMapUtil;
	public TrackMapBDUtil mTrackMapBDUtil;
	public LatLng mSouthWestLatlng;
	public LatLng mNorthEastLatlng;
	public Context mContext;
	public BaiduMap mBaiduMap;

	/**
	 * Stays 0 until setScale runs, and PointUtil places no point while either scale is not
	 * positive; a worked example is on setScale.
	 */
	public double xScale = 0;	// 换算像素lng与屏幕坐标x比例  比例 = （像素值-像素值）/（经度-经度）
	public double yScale = 0;	// 换算像素lat与屏幕坐标y比例  比例 = （像素值-像素值）/（纬度-纬度）
	/**
	 * Static, so SDKInitializer.initialize runs once per process however many of these views are
	 * built.
	 */
	private static boolean isInit = false;
	private static final String TAG = BDMapView.class.getSimpleName();
	/**
	 * Per-instance guard, because getBaiduMapFunc is called from both onCreate and onResume but
	 * the map listeners must be registered only once; onDestroy clears it.
	 */
	private boolean isLoadListener = false;

	public BDMapView(Context context) {
		super(context);
		mContext = context;
	}

	public BDMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public BDMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void initView(Context context) {
		if (!isInit) {
			SDKInitializer.initialize(context.getApplicationContext());
			isInit = true;
		}
		mMapView = new MapView(getContext());
		addView(mMapView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mMapView is set only by initView, so initView must already have run.
		mMapView.onCreate(getContext(), savedInstanceState);
		getBaiduMapFunc();
	}

	@Override
	public void onPause() {
		if (mMapView == null) {
			return;
		}
		mMapView.onPause();
	}

	/**
	 * Refreshes mBaiduMap and mProjection on every call, but skips listener setup once
	 * isLoadListener is set. It returns early, changing nothing, after the view is destroyed or
	 * while the map is not available.
	 */
	private void getBaiduMapFunc() {
		if (mMapView == null) {
			return;
		}
		mBaiduMap = mMapView.getMap();
		if (mBaiduMap == null) {
			return;
		}
		mProjection = mBaiduMap.getProjection();
		if (isLoadListener) {
			return;
		}
		setBDMapListenerInit();
		isLoadListener = true;
	}


	@Override
	public void onResume() {
		if (mMapView == null) {
			return;
		}
		mMapView.onResume();
		getBaiduMapFunc();
	}

	@Override
	public void onDestroy() {
		if (mMapView == null) {
			return;
		}
		// Overlays are cleared before the MapView is destroyed and nulled. After that, onPause,
		// onResume and onDestroy return at once until initView builds a new MapView, and the reset
		// flag lets the listeners be registered on that new map.
		mBaiduMap.clear();
		isLoadListener = false;
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * Derives pixels per degree from the screen points of the bound's corners. Example: southwest
	 * (116.0, 39.8) at (0, 800) and northeast (116.4, 40.0) at (400, 0) give xScale = 400 / 0.4 =
	 * 1000 and yScale = 800 / -0.2 * -1 = 4000. Screen y grows southwards, so the y ratio is
	 * negative and gets flipped. Needs bound and mProjection to be set; a bound of zero width
	 * gives an infinite or NaN scale.
	 */
	private void setScale() {
		mSouthWestLatlng = bound.southwest;
		mNorthEastLatlng = bound.northeast;
		Point southWestPoint = PointUtil.changeBDPoint(mSouthWestLatlng, mProjection);
		Point northEastPoint = PointUtil.changeBDPoint(mNorthEastLatlng, mProjection);
		double xScaleCurrent = (northEastPoint.x - southWestPoint.x)/(mNorthEastLatlng.longitude - mSouthWestLatlng.longitude);
		double yScaleCurrent = (southWestPoint.y - northEastPoint.y)/(mSouthWestLatlng.latitude - mNorthEastLatlng.latitude)* -1;
		xScale = xScaleCurrent;
		yScale = yScaleCurrent;
	}

	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {


		public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
			// The marker title holds its type code as digits. With no title the type is 1, and a
			// non-numeric title makes parseInt throw.
			int mType = 1;
			if (marker.getTitle() != null) {
				mType = Integer.parseInt(marker.getTitle());
			}
			Log.e("qinjie", "marker" + marker.getPosition().toString());

			// When the inherited getInfoWindowView gives null, a default view from ViewUtil is
			// built for types 1 and 3 instead.
			View infoWindowView = getInfoWindowView();

			if (infoWindowView == null) {
				Log.e(TAG, String.valueOf(mType));
				if (mType == 1) {
					InfoWindow mInfoWindow = new InfoWindow(new ViewUtil(mContext).getDefaultInfoWindowView(mType, "xxx", null), marker.getPosition(), -70);
					if (null != mOnMyMarkerClickListener && mBaseInfoMapUtil != null && !mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
						String mKey = "";
						// Finds the vehicle key whose stored marker has the same toString,
						// ignoring case. The loop never breaks, so the last match in key order
						// wins, and an empty key means no match.
						for (String key : mBaseInfoMapUtil.allVehicleNameMarker.keySet()) {
							if (!mBaseInfoMapUtil.allVehicleNameMarker.get(key)
									.toString().equalsIgnoreCase(marker.toString())) {
								continue;
							}
							mKey = key;
						}
						// A type-1 marker that matches no stored vehicle is removed from the map
						// and the view is redrawn.
						if (TextUtils.isEmpty(mKey)) {
							marker.remove();
							BDMapView.this.postInvalidate();
						}
						if (!"".equals(mKey)) {
							// The key selects the vehicle's record in allSourceDataHashMap for the
							// listener; the listener gets null if that map lacks the key.
							mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(mKey));
						}
					}
				} else if (mType == 2) {
					// Types 0 and 2 return before any lookup or info window.
					return false;
				} else if (mType == 3) {
					InfoWindow mInfoWindow = new InfoWindow(new ViewUtil(mContext).getDefaultInfoWindowView(mType, "xxx", null), marker.getPosition(), -70);
				} else if (mType == 0) {
					return false;
				}
			} else {
				// The window is placed at the marker position with a y offset of -70.
				InfoWindow mInfoWindow = new InfoWindow(infoWindowView, marker.getPosition(), -70);

				if (mType == 1) {

					if (null != mOnMyMarkerClickListener && mBaseInfoMapUtil != null && !mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
						String mKey = "";
						for (String key : mBaseInfoMapUtil.allVehicleNameMarker.keySet()) {
							if (!mBaseInfoMapUtil.allVehicleNameMarker.get(key)
									.toString().equalsIgnoreCase(marker.toString())) {
								continue;
							}
							mKey = key;
						}
						if (!"".equals(mKey)) {
							mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(mKey));
						}
					}


				} else if (mType == 2) {
					return false;
				} else if (mType == 3) {

				} else if (mType == 0) {
					return false;
				}
				// Only this branch shows a window: for type 1, type 3 and any other code except 0
				// and 2.
				mBaiduMap.showInfoWindow(mInfoWindow);
			}

			// Every path through this handler returns false.
			return false;
		}
	};

	/**
	 * 初始化地图所需的listener
	 */
	private void setBDMapListenerInit() {
		// Tilt gestures are turned off. mZoom and bound are snapshots taken at setup, whereas
		// getZoom reads the live zoom.
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setOverlookingGesturesEnabled(false);
		mZoom = mBaiduMap.getMapStatus().zoom;
		bound = mBaiduMap.getMapStatus().bound;
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapPoiClick(MapPoi point) {
			}

			public void onMapClick(LatLng point) {
				// A tap on the map closes any open info window before the touch listener is told.
				mBaiduMap.hideInfoWindow();
				if (null != mOnMyMapTouchListener) {
					mOnMyMapTouchListener.onMyMapTouch();
				}
			}
		});
		// Bound and projection are read again once the map has loaded, and the scale is computed
		// here and after each map move. Until the map has loaded, xScale and yScale are not
		// positive (0, or NaN for a move while the view has no size), so they place no vehicle.
		mBaiduMap.setOnMapLoadedCallback(() -> {
			bound = mBaiduMap.getMapStatus().bound;
			mProjection = mBaiduMap.getProjection();
			setScale();
		});
		mBaiduMap.setOnMapDoubleClickListener(latLng -> {
			if (mOnMyMapDoubleClickListener == null) {
				return;
			}
			mOnMyMapDoubleClickListener.onMyMapDoubleClick();
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 地图状态改变开始
			 * @param mapStatus 地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			/**
			 * 地图状态变化中
			 * @param mapStatus 当前地图状态
			 */
			public void onMapStatusChange(MapStatus mapStatus) {
			}

			/**
			 * 地图状态改变结束
			 * @param mapStatus 地图状态改变结束后的地图状态
			 */
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The visible bounds, projection and scale follow the map, and the cluster items'
				// screen points with them, so vehicles that were off screen when added are drawn
				// once the map shows them.
				bound = mapStatus.bound;
				mProjection = mBaiduMap.getProjection();
				setScale();
				if (mBaseInfoMapUtil != null) {
					// setScale has just run, so the cluster items are recomputed with corners and
					// scales that match the new view.
					mBaseInfoMapUtil.updateClusterItemPointData(mSouthWestLatlng, mNorthEastLatlng, xScale, yScale);
					mBaseInfoMapUtil.mapMoveNoPaint();
				}
				if (onMapStatusChangeListener == null) {
					return;
				}
				onMapStatusChangeListener.onMapStatusChange();
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

			}

		});

	}

	@Override
	public AbstractBaseInfoMap getBaseInfoMapUtil() {
		if(mBaseInfoMapUtil == null){
			// Created lazily, once per view, and reused afterwards. The marker click handler and
			// map moves read the same instance through the field.
			mBaseInfoMapUtil = new BaseMapBDUtil(mContext, this);
		}
		return mBaseInfoMapUtil;
	}

	@Override
	public TrackInfoMap getTrackInfoMapUtil() {
		if(mTrackMapBDUtil == null){
			// Created lazily in the same way and reused on later calls.
			mTrackMapBDUtil = new TrackMapBDUtil(mContext, this);
		}
		return mTrackMapBDUtil;
	}


	public MapView getMapView() {
		return mMapView;
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMap;
	}

	public LatLngBounds getBound() {
		return bound;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public float getZoom() {
		// Returns 0 until the map exists and has a status.
		if (mBaiduMap == null || mBaiduMap.getMapStatus() == null) {
			return 0;
		}
		return mBaiduMap.getMapStatus().zoom;
	}

}
