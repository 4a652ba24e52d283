/*
 * Keeps vehicle positions on a Baidu map as markers, grouping vehicles whose screen points fall
 * inside one cluster item into a single count marker. New vehicles enter through
 * addVehicleGPSOnMap, which runs three steps in order: isFilterMap records them and queues
 * off-screen ones, clusterAlgorithm assigns on-screen ones first-fit to items, and
 * addClusterItemToMapVehicle turns each item's pending add, update and remove lists into marker
 * changes. The list form of updateVehicleGPS moves vehicles between items and then runs the same
 * paint pass. The single-vehicle form of updateVehicleGPS and removeVehicle edit markers directly.
 * Mark icons and tracker overlays are kept in separate ID-keyed maps, apart from the cluster
 * state.
 */
package com.symetia.baidumapsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Cluster state is spread over three collections that must agree: allSourceClusterItemList holds
 * the items, allVehicleClusterHashMap maps each clustered name to its item, and
 * allNoPaintVehicleList holds known names outside the view.
 */
public class BaseMapBDUtil extends AbstractBaseInfoMap {
    private static final String TAG = BaseMapBDUtil.class.getSimpleName();
    /**
     * Threshold between the two display modes: an item with this many vehicles or more shows one
     * count marker, and an item with fewer shows one marker per vehicle. With the value 2, a lone
     * vehicle is drawn alone and any pair or more is drawn as a count.
     */
    public static final int MAX_CLUSTER_NUM = 2;
    /**
     * Held weakly, so get() can return null once the context is gone; every view inflation below
     * reads it and needs it alive.
     */
    private final WeakReference<Context> contextWeakReference;

    private View vehicleView;
    private final BDMapView mBDMapView;
    private final MapView mMapView;
    private final BaiduMap mBaiduMap;
    /**
     * Refreshed on each addVehicleGPSOnMap call, even an empty one. The single-vehicle
     * updateVehicleGPS converts positions with it, and getProjection returns it, so it is null
     * until the first add.
     */
    private Projection mProjection;
    /**
     * One inflated cluster view shared by every count icon. getView rewrites its text and
     * background on each call, so each icon has to be captured with fromView before the next call.
     */
    private View mClusterItemView;
    /**
     * Latest GPS record per vehicle; isFilterMap keys it by mVehicleName, while
     * getBitmapDescriptor writes it under mVehicleID. It is the source every marker rebuild reads
     * positions from.
     */
    public HashMap<String, RMGPSData> allSourceDataHashMap = new HashMap<>();

    /**
     * Scanned in list order when a vehicle is placed, so the first item whose point contains the
     * vehicle's point wins.
     */
    private final List<RMBDClusterItem> allSourceClusterItemList = new ArrayList<>();
    /**
     * Reverse index from vehicle name to the item that currently holds it; the batch update uses
     * it to find a vehicle's old item without scanning.
     */
    private final HashMap<String, RMBDClusterItem> allVehicleClusterHashMap = new HashMap<>();
    /**
     * Vehicles that are known but were outside the view when last placed; they belong to no item
     * until mapMoveNoPaint feeds them back in.
     */
    private final ArrayList<String> allNoPaintVehicleList = new ArrayList<String>();

    /**
     * Vehicle name to its single-vehicle marker; peakInMap looks markers up here.
     */
    public HashMap<String, Marker> allVehicleNameMarker = new HashMap<>();

    /**
     * Mark ID to its marker, filled by both addMarkIconToMap forms; markerDataHashMap below holds
     * the matching mark data under the same IDs.
     */
    private final Map<Object, Marker> markDataMap = new HashMap<Object, Marker>();
    private final Map<Object, RMMarkData> markerDataHashMap = new HashMap<Object, RMMarkData>();
    /**
     * Name of the vehicle to keep centred; the empty string means no lock. The single-vehicle
     * updateVehicleGPS re-centres when the updated name equals it.
     */
    private String lockVehicle = "";
    /**
     * While true, isFilterMap accepts names that are already recorded and leaves their records as
     * they are. It is set only around the internal re-adds in resetClusterAll and mapMoveNoPaint.
     */
    private boolean isCore = false;
    /**
     * Subscription from the latest view-based addMarkIconToMap call; it is disposed before a new
     * one starts, so only the newest request reaches its subscriber.
     */
    private Disposable addMarkIconToMapDisposable;
    /**
     * Tracker ID to the overlay marker made by addOverlay, so a repeat call moves the same marker
     * instead of adding a new one.
     */
    private final Map<String, Marker> mDeviceId_MarkerMap = new HashMap<>();

    /**
     * Zoom used by setVehicleToMapCenter. It is static, so every instance shares it and each
     * constructor overwrites it.
     */
    private static int sMaxClusterZoom = 15;

    /**
     * Zoom controls start hidden, and the centring zoom is taken from the map's maximum. For
     * example, a maximum zoom level of 21.0 gives 21.0 - 7 = 14 after the int cast.
     */
    public BaseMapBDUtil(Context context, BDMapView mapView) {
        this.contextWeakReference = new WeakReference<>(context);
        this.mBDMapView = mapView;
        mMapView = mBDMapView.getMapView();
        mBaiduMap = mBDMapView.getBaiduMap();
        mMapView.showZoomControls(false);

        sMaxClusterZoom = (int) (mBaiduMap.getMaxZoomLevel() - 7);
    }
    
    /**
     * x becomes the latitude and y the longitude, because LatLng takes latitude first. The move is
     * animated, and the logged zoom is the one before the move.
     */
    @Override
    public void setMapCenter(double x, double y, float zoom) {
        LatLng latLng = new LatLng(x, y);
        if (mBDMapView != null && mBaiduMap != null) {
        	Log.d(TAG, "mBDMapView.getZoom() is "+mBDMapView.getZoom());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(zoom);
            //第一种，动画形式更新地图状态
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            //移动到某个位置假如以动画的形式的话，调用
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }
    
    /**
     * Zooms outside the map's range are ignored; both ends of the range are accepted. With a range
     * of 4 to 21, a request for 22 does nothing. Unlike setMapCenter, the change is applied at
     * once without animation.
     */
    @Override
    public void setMapZoomLevel(float zoom){
    	if(zoom < mBaiduMap.getMinZoomLevel() || zoom > mBaiduMap.getMaxZoomLevel()){
    		return;
    	}    	
    	int max = (int) mBaiduMap.getMaxZoomLevel();
    	Log.d(TAG, "max is "+max);
    	MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);     
        mBaiduMap.setMapStatus(u);  
    }

    /**
     * Synchronized so that two adds cannot interleave while they change the shared item list. The
     * projection is refreshed before the empty check, so even an empty call updates it.
     */
    @Override
    public synchronized void addVehicleGPSOnMap(final List<RMGPSData> vehicleList) {
        mProjection = mBaiduMap.getProjection();
        if (vehicleList == null || vehicleList.isEmpty()) {
            return;
        }
        List<String> allAddVehicleList = new ArrayList<>(vehicleList.size());
        for (RMGPSData rmgpsData : vehicleList) {
            String vehicleId = rmgpsData.mVehicleID;
            allAddVehicleList.add(vehicleId);
        }
		// Runs first because it both records each new vehicle and diverts off-screen ones to the
		// queue; only the vehicles it returns are clustered.
		List<RMGPSData> filList = isFilterMap(vehicleList);//筛选出屏幕内的车辆
        clusterAlgorithm(filList);
        // Passes the whole item list, not just the new items, because existing items that gained
        // vehicles must redraw their count or switch to a count marker.
        addClusterItemToMapVehicle(allSourceClusterItemList);
    }

    /**
     * Tolerates null so that callers can pass map lookups straight in.
     */
    private void removeMarker(Marker marker) {
        if (marker == null) return;
        marker.remove();
    }

    /**
     * Rebuilds every item from scratch. All count and single markers are removed, the items, the
     * index and the off-screen queue are cleared, and then every recorded vehicle is re-added with
     * isCore set, so that isFilterMap does not skip them as already known. Vehicles still outside
     * the view are queued again by that pass.
     */
    protected void resetClusterAll() {
        for (RMBDClusterItem clusterItem : allSourceClusterItemList) {
            // A count marker lives in mMarker, single markers in noClusterMap. An item that went
            // back to single display still holds its removed count marker, so both are cleared.
            if (clusterItem.mMarker != null) {
                removeMarker(clusterItem.mMarker);
            }
            for (Marker marker : clusterItem.noClusterMap.values()) {
                removeMarker(marker);
            }
            clusterItem.noClusterMap.clear();
        }
        allVehicleClusterHashMap.clear();
        allSourceClusterItemList.clear();
        allNoPaintVehicleList.clear();
        // Collects the records as a list for the re-add; with isCore set, isFilterMap does not
        // write to the map during the pass.
        final ArrayList<RMGPSData> allAddList = new ArrayList<>(allSourceDataHashMap.values());
        isCore = true;
        addVehicleGPSOnMap(allAddList);
        isCore = false;
    }

    /**
     * Re-feeds queued off-screen vehicles through the add path, for example after the view has
     * moved. The queue is cleared before the re-add, so vehicles still outside the view are queued
     * again by isFilterMap instead of being lost.
     */
    protected void mapMoveNoPaint() {
        if (!allNoPaintVehicleList.isEmpty()) {
            ArrayList<RMGPSData> noPaintAddVehicleList = new ArrayList<>(allNoPaintVehicleList.size());
            for (String vehicleName : allNoPaintVehicleList) {
                noPaintAddVehicleList.add(allSourceDataHashMap.get(vehicleName));
            }
            allNoPaintVehicleList.clear();
            isCore = true;
            addVehicleGPSOnMap(noPaintAddVehicleList);
            isCore = false;
        }
    }

    /**
     * Recomputes each item's screen point from its stored LatLng for the given corners and scale.
     * Items keep their members; only the point that later vehicles are tested against moves. A
     * null conversion keeps the old point.
     */
    protected void updateClusterItemPointData(LatLng southwestOrg, LatLng northeastOrg, double screenSX, double screenSY) {
        if (allSourceClusterItemList.isEmpty()) {
            return;
        }
        for (RMBDClusterItem clusterItem : allSourceClusterItemList) {
            final Point point = PointUtil.changeBDPoint(southwestOrg, northeastOrg, clusterItem.mLatLng, screenSX, screenSY);
            if (point != null) {
                clusterItem.mPoint = point;
            }
        }
    }

    /**
     * Applies each item's pending changes by comparing its current size with lastCount, the size
     * at its previous paint. An empty item loses its markers and is dropped. Growing to
     * MAX_CLUSTER_NUM or more swaps the single markers for a count marker, or only replaces the
     * icon if a count marker exists. Dropping below the threshold removes the count marker and
     * draws each remaining member singly. For example, lastCount 1 plus one added vehicle gives
     * size 2, so the lone marker is removed and a count marker showing 2 is added. The parameter
     * hides the field of the same name, and callers pass the field.
     */
    protected void addClusterItemToMapVehicle(List<RMBDClusterItem> allSourceClusterItemList) {
        if (allSourceClusterItemList == null || allSourceClusterItemList.isEmpty()) {
            return;
        }

        Iterator<RMBDClusterItem> mIterator = allSourceClusterItemList.iterator();
        while (mIterator.hasNext()){
            RMBDClusterItem clusterItem = mIterator.next();
            final int dataListSize = clusterItem.dataArrayList.size();
            final int cacheLastCount = clusterItem.lastCount;
            final ArrayList<String> addList = clusterItem.addList;
            final ArrayList<String> updateList = clusterItem.updateList;
            final ArrayList<String> removeList = clusterItem.removeList;
            // Items with nothing pending are skipped, so their markers stay untouched.
            if (addList.isEmpty() && updateList.isEmpty() && removeList.isEmpty()) {
                continue;
            }
            // An item emptied by moves or removals loses its count marker, its single markers and
            // their name-to-marker entries.
            if (dataListSize == 0){
                if (clusterItem.mMarker!=null){
                    clusterItem.mMarker.remove();
                }
                if (!clusterItem.noClusterMap.isEmpty()){
                    for (String vehiclename:clusterItem.noClusterMap.keySet()){
                        removeMarker(clusterItem.noClusterMap.get(vehiclename));
                        if (allVehicleNameMarker.containsKey(vehiclename)){
                            allVehicleNameMarker.remove(vehiclename);
                        }
                    }
                    clusterItem.noClusterMap.clear();
                }

                // A name that moved on maps to its new item, which is kept.
                for (String vehicleName : removeList) {
                    if (allVehicleClusterHashMap.get(vehicleName) == clusterItem) {
                        allVehicleClusterHashMap.remove(vehicleName);
                    }
                }
                // Removal goes through the iterator because the loop is walking this list;
                // removing from the list directly would throw ConcurrentModificationException.
                mIterator.remove();
            }
            if (dataListSize >= MAX_CLUSTER_NUM) {
                // 更新显示个数
                if (dataListSize != cacheLastCount) {
                    // A count marker already exists, so only its icon is swapped. For example,
                    // lastCount 3 and size 5 give an icon showing 5.
                    if (cacheLastCount >= MAX_CLUSTER_NUM) {
                        final BitmapDescriptor iconBitmapDescriptor = getClusterIcon(dataListSize);
                        clusterItem.mMarker.setIcon(iconBitmapDescriptor);
                    } else {
                        // The single markers drawn while the item was below the threshold are
                        // removed through the entry iterator, because the map is changed during
                        // the walk.
                        Iterator<Map.Entry<String, Marker>> iterator = clusterItem.noClusterMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Marker> entry = iterator.next();
                            removeMarker(entry.getValue());
                            iterator.remove();
                        }
                        clusterItem.noClusterMap.clear();
                        // 当前未超过最大值 增加
                        final MarkerOptions options = new MarkerOptions().icon(getClusterIcon(dataListSize))
                                .position(clusterItem.mLatLng).zIndex(9);
                        // addOverlay returns an Overlay; it is cast to Marker because the options
                        // are MarkerOptions.
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        marker.setTitle(String.valueOf(MAX_CLUSTER_NUM));
                        clusterItem.mMarker = marker;
                    }
                }
            } else {
                // 不再显示汇聚图片
                if (cacheLastCount >= MAX_CLUSTER_NUM) {
                    clusterItem.mMarker.remove();
                    for (String vehicleName : clusterItem.dataArrayList) {
                        if (!clusterItem.dataArrayList.contains(vehicleName)) {
                            continue;
                        }
                        RMGPSData rmgpsData = allSourceDataHashMap.get(vehicleName);
                        LatLng currLatLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
                        
						// getVehicleView can return null; that vehicle then gets no marker and the
						// loop goes on to the next one.
						View curView = ViewUtil.getVehicleView(contextWeakReference.get(), rmgpsData, vehicleView);
						if(curView == null){
							continue;
						}                      
                        BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);
                        
                        final MarkerOptions options = new MarkerOptions().position(currLatLng)
                                .icon(mCurbvehicleIcon).zIndex(9);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        marker.setTitle(String.valueOf(1));
                        allVehicleNameMarker.put(vehicleName, marker);
                        clusterItem.noClusterMap.put(rmgpsData.mVehicleName, marker);
                    }
                }

                 /* 新加车辆 */
                for (String vehicleName : addList) {
                    if (!clusterItem.dataArrayList.contains(vehicleName)) {
                        continue;
                    }
                    if (clusterItem.noClusterMap.containsKey(vehicleName)) {
                        continue;
                    }
                    RMGPSData rmgpsData = allSourceDataHashMap.get(vehicleName);
                    LatLng currLatLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
                    
					View curView = ViewUtil.getVehicleView(contextWeakReference.get(), rmgpsData, vehicleView);
					if(curView == null){
							continue;
					}                       
                    BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);
                    
                    final MarkerOptions options = new MarkerOptions().position(currLatLng)
                            .icon(mCurbvehicleIcon).zIndex(9);
                    final Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(String.valueOf(1));
                    allVehicleNameMarker.put(vehicleName, marker);
                    clusterItem.noClusterMap.put(rmgpsData.mVehicleName, marker);
                }
                /* 移除车辆 */
                for (String vehicleName : removeList) {
                    if (clusterItem.noClusterMap.containsKey(vehicleName)) {
                        clusterItem.noClusterMap.get(vehicleName).remove();
                        clusterItem.noClusterMap.remove(vehicleName);
                    }
                    if (allVehicleNameMarker.containsKey(vehicleName)) {
                        allVehicleNameMarker.remove(vehicleName);
                    }
                }
                /* 刷新位置 */
                for (String vehicleName : updateList) {
                    RMGPSData rmgpsData = allSourceDataHashMap.get(vehicleName);
                    LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
                    if (clusterItem.noClusterMap.containsKey(vehicleName)) {
                        clusterItem.noClusterMap.get(vehicleName).setPosition(latLng);
                    }
                }
            }

            // Clearing the pending lists and storing the size makes the next pass compare against
            // this one. Without it, the same changes would be applied again.
            addList.clear();
            updateList.clear();
            removeList.clear();
            clusterItem.lastCount = dataListSize;
        }
    }

    /**
     * Reads the view's current bounds on each call, so the result follows the map as it moves.
     */
    private boolean isInScreen(LatLng vehicleLatLng) {
        final LatLngBounds bounds = mBDMapView.getBound();
        return bounds.contains(vehicleLatLng);
    }

    /**
     * Outside isCore, a name that is already recorded is skipped outright, neither returned nor
     * queued, so a duplicate add has no effect; new names are recorded. Each accepted name then
     * either comes back for clustering (inside the view) or is queued (outside). For example,
     * adding a known A and a new off-screen B returns an empty list and queues B.
     */
    private List<RMGPSData> isFilterMap(List<RMGPSData> vehicleList) {
        List<RMGPSData> inMapVehicleList = new ArrayList<>();
        for (RMGPSData rmgpsData : vehicleList) {
            String vehicleName = rmgpsData.mVehicleName;
            if (!isCore && allSourceDataHashMap.containsKey(vehicleName)) {
                continue;
            }
            if(!isCore) {
                allSourceDataHashMap.put(vehicleName, rmgpsData);
            }
            final LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
	    	if (isInScreen(latLng)) {
                inMapVehicleList.add(rmgpsData);
            }else{
                allNoPaintVehicleList.add(vehicleName);//不在画布内的车辆信息加入到缓存
            }
                      
        }
        return inMapVehicleList;
    }

    /**
     * Converts each vehicle to a pixel point from the view's stored corners and scales. A vehicle
     * whose point is null is skipped, so it stays recorded but is neither drawn nor queued. Every
     * placed vehicle goes into its item's addList, so the paint pass draws it; addVehicleGPSOnMap
     * does not use the returned list.
     */
    private List<RMBDClusterItem> clusterAlgorithm(List<RMGPSData> dataList) {//返回本次新建的聚合覆盖物
        List<RMBDClusterItem> currentItemList = new ArrayList<>();
        for (RMGPSData rmgpsData : dataList) {
            String vehicleName = rmgpsData.mVehicleName;
            final LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
            final Point point = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng,
                    latLng, mBDMapView.xScale, mBDMapView.yScale);//将经纬度坐标转换为像素坐标
            if (point == null) {
                continue;
            }
            boolean isValuesClusterItem = true;
        /* 判断是否有聚合覆盖物在该点，如果有，加入；如果没有新建聚合覆盖物 */
            for (int i = 0; i < allSourceClusterItemList.size(); i++) {
                RMBDClusterItem clusterItem = allSourceClusterItemList.get(i);
                // First fit: the scan stops at the first item whose area contains the point, so a
                // point covered by two items always joins the earlier one.
                if (PointUtil.isContains(clusterItem.mPoint, point)) {
                    allVehicleClusterHashMap.put(vehicleName, clusterItem);
                    clusterItem.dataArrayList.add(vehicleName);
                    clusterItem.addList.add(vehicleName);
                    isValuesClusterItem = false;
                    break;
                }
            }
            // No item covers the point, so a new item is created at this vehicle and becomes a
            // candidate for vehicles later in the same list.
            if (isValuesClusterItem) {
                RMBDClusterItem clusterItem = new RMBDClusterItem(rmgpsData, point);
                clusterItem.dataArrayList.add(vehicleName);
                clusterItem.addList.add(vehicleName);
                allSourceClusterItemList.add(clusterItem);
                allVehicleClusterHashMap.put(vehicleName, clusterItem);
                currentItemList.add(clusterItem);
            }
        }
        return currentItemList;
    }

    /**
     * Chooses the background by the number of digits: 1 to 9 uses cluster_1, 10 to 99 uses
     * cluster_2, 100 to 999 uses cluster_3, and larger counts use cluster_4. For 42, 42/10 is 4,
     * which is not below 1, and 42/100 is 0, so cluster_2 is chosen. Zero also lands in the first
     * case.
     */
    public BitmapDescriptor getClusterIcon(int carNum) {
        if (carNum / 10 < 1) {
            return BitmapDescriptorFactory.fromView(getView(carNum, R.drawable.cluster_1));
        }
        else if (carNum / 100 < 1) {
            return BitmapDescriptorFactory.fromView(getView(carNum, R.drawable.cluster_2));
        }
        else if (carNum / 1000 < 1) {
            return BitmapDescriptorFactory.fromView(getView(carNum, R.drawable.cluster_3));
        }
        else {
            return BitmapDescriptorFactory.fromView(getView(carNum, R.drawable.cluster_4));
        }
    }

    /**
     * Inflates the cluster layout once, then on each call rewrites the same view's background and
     * count text. The context must still be alive on the first call. Because the view is shared,
     * the caller has to capture it before calling again.
     */
    public View getView(int carNum, int viewid) {
        if (mClusterItemView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) contextWeakReference
                    .get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mClusterItemView = layoutInflater.inflate(R.layout.cluster_item, null);
        }
        TextView my_car_num_tv = mClusterItemView.findViewById(R.id.my_car_num_tv);
        RelativeLayout cluster_car_bg_rl = mClusterItemView.findViewById(R.id.cluster_car_bg_rl);
        cluster_car_bg_rl.setBackgroundResource(viewid);
        my_car_num_tv.setText(String.valueOf(carNum));
        return mClusterItemView;
    }

    /**
     * Handles one position change at once, without the pending-list pass. Null data, a null point
     * or an unknown name are ignored; otherwise the record is stored. A vehicle that is outside
     * the view and still queued stops here. A queued vehicle that is back in view leaves the queue
     * and carries on. A vehicle outside the view that is not queued, such as one that left the
     * view while in an item, also carries on to the item scan.
     */
    @Override
    public void updateVehicleGPS(final String vehicleName, RMGPSData rmgpsData) {
        if (rmgpsData == null || rmgpsData.mRMGPSPoint == null) {
            return;
        }
        if (!allSourceDataHashMap.containsKey(vehicleName)) {
            return;
        }
        allSourceDataHashMap.put(vehicleName, rmgpsData);

        RMGPSPoint rmgpsPoint = rmgpsData.mRMGPSPoint;
        final LatLng latLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
/* 不再当前显示范围直接返回 */
        if (!isInScreen(latLng)) {
            if (allNoPaintVehicleList.contains(vehicleName)) {
                allSourceDataHashMap.put(vehicleName, rmgpsData);
                return;
            }
        } else {
            if (allNoPaintVehicleList.contains(vehicleName)) {
                allNoPaintVehicleList.remove(vehicleName);
            }
        }

        // Stays true only if no item kept or took the vehicle: each branch that releases or skips
        // the vehicle continues before the assignment at the end of the loop body. When it is
        // still true after the scan, a new item is built for the vehicle.
        boolean isInCore = true;
        final ListIterator<RMBDClusterItem> mListIterator = allSourceClusterItemList.listIterator();

        while (mListIterator.hasNext()){
            RMBDClusterItem clusterItem = mListIterator.next();
            ArrayList<String> dataArrayList = clusterItem.dataArrayList;
            HashMap<String, Marker> noClusterVehicleHashMap = clusterItem.noClusterMap;
            // Items emptied by earlier removals are purged here through the list iterator, which
            // also stops them being matched below.
            if (dataArrayList.isEmpty()) {
                if (clusterItem.mMarker != null) {
                    clusterItem.mMarker.remove();
                }
                if (!noClusterVehicleHashMap.isEmpty()) {
                    for (Marker marker : noClusterVehicleHashMap.values()) {
                        removeMarker(marker);
                    }
                    noClusterVehicleHashMap.clear();
                }
                mListIterator.remove();
                continue;
            }
            if (dataArrayList.contains(vehicleName)) {/*原先从已有的聚包中取出*/
                // Converts through mProjection from the last add call, unlike the batch update,
                // which uses the view's stored corners and scales.
                final Point nowPoint = PointUtil.changeFromBDLaglng(rmgpsPoint,mProjection);
                if (PointUtil.isContains(clusterItem.mPoint, nowPoint)) {
                /* 不移动到其他聚包中 */
                /* 单个显示时刷新该车位置 */
                    if (dataArrayList.size() < MAX_CLUSTER_NUM) {
                        for (String noCVName : noClusterVehicleHashMap.keySet()) {
                            if (noCVName.equals(vehicleName)) {
                                noClusterVehicleHashMap.get(noCVName).setPosition(latLng);
                                break;
                            }
                        }
                    /* 存在于聚合集合中刷新位置 */
                    } else {
                        if (clusterItem.mMarker != null) {
                            clusterItem.mMarker.setPosition(clusterItem.mLatLng);
                        }
                    }
                } else {
                /* 移出当前聚合 */
                    if (dataArrayList.size() > MAX_CLUSTER_NUM) {
                        clusterItem.mMarker.remove();
                        dataArrayList.remove(vehicleName);
                        final MarkerOptions options = new MarkerOptions().icon(getClusterIcon(dataArrayList.size()))
                                .position(clusterItem.mLatLng).zIndex(9);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        marker.setTitle(String.valueOf(MAX_CLUSTER_NUM));
                        clusterItem.mMarker = marker;
                        continue;
                    }
                    // Leaving brings the item below the threshold, so the count marker goes and
                    // the remaining member is drawn singly; with MAX_CLUSTER_NUM 2, exactly one
                    // member remains.
                    if (dataArrayList.size() == MAX_CLUSTER_NUM) {
                        clusterItem.mMarker.remove();
                        dataArrayList.remove(vehicleName);
                    /* 剩余车辆改为单个显示 */
                        for (String subVehicleName : dataArrayList) {
                            View curView = ViewUtil.getVehicleView(contextWeakReference.get(),
                                    allSourceDataHashMap.get(subVehicleName), vehicleView);
                            if (curView == null) {
                                continue;
                            }
                            BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);
                            final LatLng subLatLng = new LatLng(allSourceDataHashMap.get(subVehicleName).mRMGPSPoint.latitude,
                                    allSourceDataHashMap.get(subVehicleName).mRMGPSPoint.longitude);
                            final MarkerOptions options = new MarkerOptions().position(subLatLng)
                                    .icon(mCurbvehicleIcon).zIndex(9);
                            Marker marker = (Marker) mBaiduMap.addOverlay(options);
                            marker.setTitle(String.valueOf(1));
                            allVehicleNameMarker.put(subVehicleName, marker);
                            noClusterVehicleHashMap.put(subVehicleName, marker);
                        }
                        continue;
                    }
                    // The item was already below the threshold. The first member that has a single
                    // marker loses it, which is the vehicle itself when the item held one vehicle;
                    // the emptied item is purged on a later scan.
                    for (String vehicleNameTemp : dataArrayList) {
                        if (noClusterVehicleHashMap.containsKey(vehicleNameTemp) && noClusterVehicleHashMap.get(vehicleNameTemp) != null) {
                            noClusterVehicleHashMap.get(vehicleNameTemp).remove();
                            noClusterVehicleHashMap.remove(vehicleNameTemp);
                            break;
                        }
                    }
                    dataArrayList.remove(vehicleName);
                    continue;
                }

            } else {/*本来没有的聚包中取出*/
            /* 查看刚才是否进入其他聚合 */
                final Point nowPoint = PointUtil.changeFromBDLaglng(rmgpsPoint,mProjection);
                // Items the vehicle was not in are joined only when its new point falls inside
                // their area.
                if (!PointUtil.isContains(clusterItem.mPoint, nowPoint)) {
                    continue;
                }
            /* 在新聚合加入车 */
                if (dataArrayList.size() >= MAX_CLUSTER_NUM) {
                    clusterItem.mMarker.remove();
                    dataArrayList.add(vehicleName);
                    final MarkerOptions options = new MarkerOptions().icon(getClusterIcon(dataArrayList.size()))
                            .position(clusterItem.mLatLng).zIndex(9);
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(String.valueOf(MAX_CLUSTER_NUM));
                    clusterItem.mMarker = marker;
                } else if ((dataArrayList.size() + 1) == MAX_CLUSTER_NUM) {
                    for (String vehicleNameTemp : dataArrayList) {
                        if (noClusterVehicleHashMap.containsKey(vehicleNameTemp) && noClusterVehicleHashMap.get(vehicleNameTemp) != null) {
                            noClusterVehicleHashMap.get(vehicleNameTemp).remove();
                            noClusterVehicleHashMap.remove(vehicleNameTemp);
                            break;
                        }
                    }
                    dataArrayList.add(vehicleName);
                    final MarkerOptions options = new MarkerOptions().icon(getClusterIcon(dataArrayList.size()))
                            .position(clusterItem.mLatLng).zIndex(9);
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(String.valueOf(MAX_CLUSTER_NUM));
                    clusterItem.mMarker = marker;
                } else {
                    dataArrayList.add(vehicleName);
                    View curView = ViewUtil.getVehicleView(contextWeakReference.get(), allSourceDataHashMap.get(vehicleName), vehicleView);
					if(curView != null){
	                    BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);
	                    final MarkerOptions options = new MarkerOptions().position(latLng)
	                            .icon(mCurbvehicleIcon).zIndex(9);
	                    final Marker marker = (Marker) mBaiduMap.addOverlay(options);
	                    marker.setTitle(String.valueOf(1));
	                    allVehicleNameMarker.put(vehicleName, marker);
	                    noClusterVehicleHashMap.put(vehicleName, marker);
					}
                }
            }
            isInCore = false;
        }
/* 不存在于聚合集合中 新建，集合加色 */
        if (isInCore) {
            // The new item is anchored at the vehicle's point from a fresh projection. Its
            // lastCount is 1 and its pending lists stay empty, so the next paint pass sees nothing
            // to redo. If no vehicle view can be built, no item is created.
            View curView = ViewUtil.getVehicleView(contextWeakReference.get(), rmgpsData, vehicleView);
			if(curView != null){                			
	            BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);
	            final MarkerOptions options = new MarkerOptions().position(latLng)
	                    .icon(mCurbvehicleIcon).zIndex(9);
	            Marker marker = (Marker) mBaiduMap.addOverlay(options);
	            marker.setTitle(String.valueOf(1));
	            RMBDClusterItem newClusterItem = new RMBDClusterItem(rmgpsData, PointUtil.changeFromBDLaglng(rmgpsPoint, mBaiduMap.getProjection()));
	            newClusterItem.dataArrayList.add(vehicleName);
	            newClusterItem.noClusterMap.put(vehicleName, marker);
	            newClusterItem.lastCount = 1;
	            allSourceClusterItemList.add(newClusterItem);
	            allVehicleClusterHashMap.put(vehicleName, newClusterItem);
	            allVehicleNameMarker.put(vehicleName, marker);
	        	}
            
        }
        /* 锁定时居中显示该车 */
        if (lockVehicle.equals(vehicleName))
            setVehicleToMapCenter(vehicleName);
    }

    /**
     * Batch form: positions are recorded and items only get pending entries, then one paint pass
     * applies all the marker changes. Names that were never added are skipped. The log lines time
     * the two phases.
     */
    @Override
    public void updateVehicleGPS(final List<RMGPSData> updateGPSList) {
        if (updateGPSList == null || updateGPSList.isEmpty())
            return;
        Log.e(TAG, "start--" + System.currentTimeMillis());
        for (int i = 0; i < updateGPSList.size(); i++) {
            RMGPSData rmgpsData = updateGPSList.get(i);
            String vehicleName = rmgpsData.mVehicleName;
            if (!allSourceDataHashMap.containsKey(vehicleName)) {
                continue;
            }
            final LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
            allSourceDataHashMap.put(vehicleName, rmgpsData);
            // Off-screen vehicles in no item are queued once; the contains check keeps the list
            // free of duplicates. A vehicle in an item is re-clustered below wherever it goes, so
            // it is never in an item and the queue at once.
            if (!isInScreen(latLng) && !allVehicleClusterHashMap.containsKey(vehicleName)) {
                if (!allNoPaintVehicleList.contains(vehicleName)) {
                    allNoPaintVehicleList.add(vehicleName);
                }
                continue;
            }

        /*查找当前缓存聚合 */
            final Point nowPoint = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng,
                    latLng, mBDMapView.xScale, mBDMapView.yScale);

            // An in-view vehicle that is in no item, such as one queued earlier that is now back
            // in view, gets no change here and stays queued until mapMoveNoPaint.
            if (allVehicleClusterHashMap.containsKey(vehicleName)) {
                RMBDClusterItem clusterItem = allVehicleClusterHashMap.get(vehicleName);
                // The vehicle left its item's area. It goes into the old item's removeList so the
                // paint pass can drop its marker or shrink the count, then it is placed first-fit
                // or in a new item. The old item cannot match again because its area does not
                // contain the point. For example, if A leaves a pair, the old item's size falls to
                // 1 with lastCount 2, so the paint pass draws the remaining vehicle singly.
                if (!PointUtil.isContains(clusterItem.mPoint, nowPoint)) {
               /* 移除当前位置 */
                    clusterItem.dataArrayList.remove(vehicleName);
                    clusterItem.removeList.add(vehicleName);
                    allVehicleClusterHashMap.remove(vehicleName);
                /* 查找新聚合 */
                    boolean isNewClusterItem = true;
                    for (int j = 0; j < allSourceClusterItemList.size(); j++) {
                        clusterItem = allSourceClusterItemList.get(j);
                        if (PointUtil.isContains(clusterItem.mPoint, nowPoint)) {
                            clusterItem.addList.add(vehicleName);
                            clusterItem.dataArrayList.add(vehicleName);
                            allVehicleClusterHashMap.put(vehicleName, clusterItem);
                            isNewClusterItem = false;
                            break;
                        }
                    }
                /* 不存在于聚合集合中 新建，集合加入 */
                    if (isNewClusterItem) {
                        RMBDClusterItem newClusterItem = new RMBDClusterItem(rmgpsData, nowPoint);
                        newClusterItem.dataArrayList.add(vehicleName);
                        newClusterItem.addList.add(vehicleName);
                        allSourceClusterItemList.add(newClusterItem);
                        allVehicleClusterHashMap.put(vehicleName, newClusterItem);
                    }
                } else {
                    // The vehicle is still inside its item, so it is only marked for a position
                    // refresh.
                    clusterItem.updateList.add(vehicleName);
                }
            }
        }
        Log.e(TAG, "start update UI--" + System.currentTimeMillis());

        // A single paint pass covers every item touched by the batch.
        addClusterItemToMapVehicle(allSourceClusterItemList);
        Log.e(TAG, "end--" + System.currentTimeMillis());
    }

    /**
     * Drops each item's pending lists and records its current size as lastCount without changing
     * any marker, so a later paint pass would see no changes for those items.
     */
    private void updateUI() {
        for (RMBDClusterItem item : allSourceClusterItemList) {
            final ArrayList<String> addList = item.addList;
            final ArrayList<String> updateList = item.updateList;
            final ArrayList<String> removeList = item.removeList;
            final ArrayList<String> dataArrayList = item.dataArrayList;
            final int lastCount = item.lastCount;
            final int newCount = dataArrayList.size();
            Log.e(TAG, "lastCount--" + lastCount + " newCount--" + newCount);
            final int addListSize = addList.size();
            final int removeListSize = removeList.size();
            removeList.clear();
            /* 刷新个数 */
            addList.clear();
            updateList.clear();
            item.lastCount = newCount;
        }
    }

    /**
     * Removes a vehicle immediately. The record is deleted first; a vehicle that was only queued
     * outside the view just leaves the queue. Otherwise its item is edited in place and lastCount
     * is kept in step, so a later paint pass does not redo the change.
     */
    @Override
    public void removeVehicle(final String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (!allSourceDataHashMap.containsKey(vehicleName)) {
            return;
        }
        allSourceDataHashMap.remove(vehicleName);
    /* 不在显示在地图中 直接移除 */
        if (allNoPaintVehicleList.contains(vehicleName)) {
            allNoPaintVehicleList.remove(vehicleName);
            return;
        }
        if (allVehicleClusterHashMap.containsKey(vehicleName)) {
            final RMBDClusterItem clusterItem = allVehicleClusterHashMap.get(vehicleName);
            final ArrayList<String> dataArrayList = clusterItem.dataArrayList;
            if (!dataArrayList.contains(vehicleName)) {
                return;
            }
            // The item stays a count afterwards; the icon is built from size minus one before the
            // removal, so 5 shows 4.
            if (dataArrayList.size() > MAX_CLUSTER_NUM) {
                if (clusterItem.mMarker != null) {
                    final BitmapDescriptor clusterIcon = getClusterIcon(dataArrayList.size() - 1);
                    clusterItem.mMarker.setIcon(clusterIcon);
                }
                dataArrayList.remove(vehicleName);
            }else if (dataArrayList.size() == MAX_CLUSTER_NUM) {
                clusterItem.mMarker.remove();
                dataArrayList.remove(vehicleName);
                 /* 剩余车辆改为单个显示 */
                for (String subVehicleName : dataArrayList) {
                    if (!allSourceDataHashMap.containsKey(subVehicleName)) {
                        continue;
                    }
                    final RMGPSData rmgpsData = allSourceDataHashMap.get(subVehicleName);
                    final LatLng latLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);

                    View curView = ViewUtil.getVehicleView(contextWeakReference.get(), rmgpsData, vehicleView);
					if (curView == null) {
						continue;
					}
                    BitmapDescriptor mCurbvehicleIcon = BitmapDescriptorFactory.fromView(curView);

                    final MarkerOptions options = new MarkerOptions().position(latLng).icon(mCurbvehicleIcon).zIndex(9);
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(String.valueOf(1));
                    allVehicleNameMarker.put(subVehicleName, marker);
                    clusterItem.noClusterMap.put(subVehicleName, marker);
                }
            }else {
                // With MAX_CLUSTER_NUM 2, an item here holds only this vehicle, so removing every
                // marker in its map removes just the vehicle's own marker.
                if (clusterItem.noClusterMap.containsKey(vehicleName)) {
                    for (Marker marker : clusterItem.noClusterMap.values()){
                        removeMarker(marker);
                    }
                    if (allVehicleNameMarker.containsKey(vehicleName)) {
                        allVehicleNameMarker.remove(vehicleName);
                    }
                }
                clusterItem.noClusterMap.remove(vehicleName);
                dataArrayList.remove(vehicleName);
            }
            clusterItem.lastCount = dataArrayList.size();
            // An emptied item is dropped from the list and the removed name's index entry is
            // cleared.
            if (dataArrayList.isEmpty()) {
                allSourceClusterItemList.remove(clusterItem);
                allVehicleClusterHashMap.remove(vehicleName);
            }
        }
    }

    @Override
    public void removeVehicleFromMap(String vehicleID) {
        if (markDataMap.get(vehicleID) != null) {
            markDataMap.get(vehicleID).remove();
            markDataMap.remove(vehicleID);
        }
        if (markerDataHashMap.get(vehicleID) != null) {
            markerDataHashMap.remove(vehicleID);
        }
        if (allSourceDataHashMap.get(vehicleID) != null) {
        	allSourceDataHashMap.remove(vehicleID);
        }
    }

    @Override
    public RMGPSData queryGPSDataByVehicleName(String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return null;
        }
        if(allSourceDataHashMap.containsKey(vehicleName)){
            return allSourceDataHashMap.get(vehicleName);
        }
        return null;
    }

    @Override
    public void lockVehicleByName(String vehicleName, boolean bLock) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (bLock) {
            lockVehicle = vehicleName;
            setVehicleToMapCenter(lockVehicle);
        } else {
            lockVehicle = "";
        }
    }

    @Override
    public void setVehicleToMapCenter(String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (!allSourceDataHashMap.containsKey(vehicleName)) {
            return;
        }
        RMGPSData rmgpsData = allSourceDataHashMap.get(vehicleName);
        if (rmgpsData==null){
            return;
        }
        LatLng curlatLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(curlatLng).zoom(sMaxClusterZoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void setMapDrawType(int DrawType) {
        switch (DrawType) {
            case 1: {
                /** normal drawmap mode */
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            }
            case 2: {
                /** satellite drawmap mode */
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            }
            case 3: {
                /** blank drawmap mode */
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NONE);
                break;
            }
        }
    }

    @Override
    public void addMarkIconToMap(List<RMMarkData> markList) {
        if (markList == null) {
            return;
        }
        for (RMMarkData data : markList) {
            if (markDataMap.get(data.mMarkID) != null) {
                continue;
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.map_loc);
            Object markID = data.mMarkID;

            LatLng currLatLng = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
            final MarkerOptions options = new MarkerOptions().position(currLatLng)
                    .icon(bitmap).zIndex(9);
            Marker marker = (Marker) mBaiduMap.addOverlay(options);
            marker.setTitle(String.valueOf(3));
            markDataMap.put(markID, marker);
            markerDataHashMap.put(markID, data);
        }
    }
    

    /**
     * Only a live subscription is disposed, so null or already-finished ones are safe to pass.
     */
    private void dispose(final Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

	@Override
    public void addMarkIconToMap( final View view, final RMGPSData gpsData,final boolean bShowTrail) {
    	
        dispose(addMarkIconToMapDisposable);
        addMarkIconToMapDisposable = Observable.fromCallable( () -> {
        	return getBitmapDescriptor(view, gpsData,bShowTrail);
        })
                .subscribeOn( AndroidSchedulers.mainThread() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( (result) -> {
                		RMGPSPoint rmgpsPoint = gpsData.mRMGPSPoint;
                		String markID = gpsData.mVehicleID;        
                		mBDMapView.invalidate();
                		RMMarkData data = new RMMarkData(markID, markID, rmgpsPoint, ""); 

                		markerDataHashMap.put(markID, data);
                		if(onBaseInfoListener != null){
                			onBaseInfoListener.onRefreshData(markID, gpsData.mRMGPSPoint);
                		}
                });
        
    }
	
    /**
     * Measures with UNSPECIFIED specs so the view takes its own preferred size, lays it out at the
     * origin, and returns its drawing cache, or null when there is no cache or it has been
     * recycled.
     */
    public Bitmap convertViewToBitmap(View view) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        
        return bitmap;
    }
	
    /**
     * Returns -1 when no descriptor can be made and 0 otherwise. An existing marker for the
     * vehicle ID gets the new icon and position; otherwise a marker is added, one layer higher
     * when the alarm name is set. The ID is then recorded in the mark, record and name-to-marker
     * maps, so peakInMap and queries find it too.
     */
    private Integer getBitmapDescriptor(final View view, RMGPSData gpsData, boolean bShowTrail) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view));
        final RMGPSPoint rmgpsPoint = gpsData.mRMGPSPoint;
        String markID = gpsData.mVehicleID;
        Marker marker = null;
        LatLng currLatLng = new LatLng(rmgpsPoint.latitude, rmgpsPoint.longitude);
        if(bitmap == null){
        	return -1;
        }
        boolean bContains = false;
        if(markDataMap.containsKey(markID)){
        	if(markDataMap.get(markID) != null)
            	bContains = true;
        }        
            
    	if (bContains) {
    		marker = markDataMap.get(markID);
	 		marker.setIcon(bitmap);
            marker.setPosition(currLatLng);
	 	}else{
	        int zIndex =  !TextUtils.isEmpty(gpsData.mAlarmName)  ? 9 : 5;//报警覆盖物显示在上层
	        final MarkerOptions options = new MarkerOptions().position(currLatLng)
	                .icon(bitmap).zIndex(zIndex);
            marker = (Marker) mBaiduMap.addOverlay(options);
	        marker.setTitle(String.valueOf(1));
	 	}
    	markDataMap.put(markID, marker);
    	allSourceDataHashMap.put(markID, gpsData);
    	allVehicleNameMarker.put(markID, marker);
        return 0;
    }

    @Override
    public void removeMarkIconFromMap(List<Integer> markerList) {
        if ( markerList == null ) {
            return;
        }
        for ( Integer markerId : markerList ) {
            if ( markDataMap.get( markerId ) != null ) {
                markDataMap.get( markerId ).remove();
                markDataMap.remove( markerId );
                markerDataHashMap.remove( markerId );
            }
        }
    }

    @Override
    public RMGPSPoint getMapCenter() {
        LatLng latLng = mBaiduMap.getMapStatus().target;
        if (null != latLng) {
            return new RMGPSPoint(latLng.latitude, latLng.longitude);
        }
        return null;
    }

    @Override
    public List<RMGPSPoint> getMapRange() {
    	
        LatLngBounds range = mBaiduMap.getMapStatus().bound;
        if (null == range) return null;
        List<RMGPSPoint> rmgpsPointList = new ArrayList<>();
        Projection projection = mBaiduMap.getProjection();
        LatLng topRightLatlng = projection.fromScreenLocation(new Point(mMapView.getWidth(), 0));
        LatLng northeastLatlng = range.northeast;            
        LatLng bottomLeftLatlng = projection.fromScreenLocation(new Point(0, mMapView.getHeight()));
        LatLng southwestLatlng = range.southwest;    
        
        //画布4个顶点经纬度
        LatLng topLeftLatlng =  projection.fromScreenLocation(new Point(0,0));
        LatLng bottomRightLatlng = projection.fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));
        
        System.out.println("northeastPoint1: " + topRightLatlng.toString());    
        System.out.println("northeastPoint2: " + northeastLatlng.toString());    
        System.out.println("southwestPoint1: " + bottomLeftLatlng.toString());    
        System.out.println("southwestPoint2: " + southwestLatlng.toString());
        System.out.println("northwestPoint1: " + topLeftLatlng.toString());
        System.out.println("southeastPoint1: " + bottomRightLatlng.toString());
     	 
        rmgpsPointList.add(new RMGPSPoint(topRightLatlng.latitude, topRightLatlng.longitude));
        rmgpsPointList.add(new RMGPSPoint(bottomLeftLatlng.latitude, bottomLeftLatlng.longitude));
        rmgpsPointList.add(new RMGPSPoint(topLeftLatlng.latitude, topLeftLatlng.longitude));
        rmgpsPointList.add(new RMGPSPoint(bottomRightLatlng.latitude, bottomRightLatlng.longitude));
        return rmgpsPointList;
    }

    @Override
    public float getMapZoomLevel() {
        if (mBaiduMap == null || mBaiduMap.getMapStatus() == null) {
            return getMinZoomLevel();
        }
        return mBaiduMap.getMapStatus().zoom;
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
    	mBaiduMap.setMyLocationEnabled(enable);
    }
    
    @Override
    public void addOverlay( String trackerId, String overText, int resId, RMGPSPoint overlayLoc) {
        View view = ((Activity) contextWeakReference.get()).getLayoutInflater().inflate( R.layout.map_marker_outer_new, null );
        ((ImageView) view.findViewById( R.id.map_outer_outer )).setBackgroundResource( resId );
        ((TextView) view.findViewById( R.id.map_outer_txt )).setText( overText );

        Observable.fromCallable( ()-> {
            return getOverlayBitmapDescriptor( view, overlayLoc, trackerId );
        } )
                .subscribeOn( AndroidSchedulers.mainThread() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe((marker -> {
                    mDeviceId_MarkerMap.put(trackerId, marker);
                    marker.setToTop();
                }));
    }

    /**
     * Reuses the tracker's existing marker, setting a new icon and position, or adds one at layer
     * 5; the caller stores the result.
     */
    private Marker getOverlayBitmapDescriptor(View markerView, RMGPSPoint rmgpsPoint, String trackerId) {
        Marker overLayMaker = null;
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView( markerView );
        LatLng latLng = new LatLng( rmgpsPoint.latitude, rmgpsPoint.longitude );
        boolean bContains = false;
        if ( mDeviceId_MarkerMap .containsKey( trackerId ) ) {
            if ( mDeviceId_MarkerMap.get( trackerId ) != null ) bContains = true;
        }
        if ( bContains ) {
            overLayMaker = mDeviceId_MarkerMap .get( trackerId );
            overLayMaker.setIcon( descriptor );
            overLayMaker.setPosition( latLng );
        } else {
            final MarkerOptions options = new MarkerOptions().position( latLng ).icon( descriptor ).zIndex( 5 );
            overLayMaker = (Marker) mBaiduMap.addOverlay( options );
        }
        return overLayMaker;
    }

    @Override
    public void removeOverlay(String trackerId) {
        if ( mDeviceId_MarkerMap.get( trackerId ) != null ) {
            mDeviceId_MarkerMap.get( trackerId ).remove();
            mDeviceId_MarkerMap.remove( trackerId );
        }
    }

    @Override
    public Object getBounds() {
        return mBaiduMap.getMapStatus().bound;
    }

    @Override
    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    @Override
    public Object getProjection() {
        return mProjection;
    }

    @Override
    public void setAllGesturesEnabled(boolean enable) {
        mBaiduMap.getUiSettings().setAllGesturesEnabled( enable );
    }

    @Override
    public void showInfoWindow( View view, RMGPSPoint rmgpsPoint) {
        InfoWindow overlayInfo = new InfoWindow( view, new LatLng( rmgpsPoint.latitude, rmgpsPoint.longitude ), -45 );
        mBaiduMap.showInfoWindow( overlayInfo );
    }

    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void hideMapView() {
        mMapView.setBackgroundColor(0);
        mMapView.setVisibility(View.GONE);
        mBDMapView.setBackgroundColor(0);
        mBDMapView.setVisibility(View.GONE);
    }

    @Override
    public void showMapView() {
        mMapView.setVisibility(View.VISIBLE);
        mBDMapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void peakInMap(String vehicleName) {
        if (allVehicleNameMarker.get(vehicleName)!=null){
            allVehicleNameMarker.get(vehicleName).setToTop();
        }
    }

    @Override
    public void showZoomControls(boolean isShow) {
        mMapView.showZoomControls(isShow);
    }
}
