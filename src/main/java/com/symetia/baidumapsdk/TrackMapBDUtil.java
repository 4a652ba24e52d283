/*
 * Draws recorded GPS tracks on a Baidu map, replays them with a moving vehicle marker, and grows
 * real-time tracks by one segment per incoming point. addTrack turns a track into a full polyline
 * plus per-point RMGPSData, and prepare converts the points into mLatLngList and places the
 * vehicle marker. play then advances index either from a java.util.Timer tick every speed
 * milliseconds (nativePlay()) or from a requested second (seekTrack). An advance draws the segment
 * from index to index + 1, moves the marker, optionally recenters, and publishes the point to the
 * base map util's allSourceDataHashMap and allVehicleNameMarker under the vehicle ID. Playback
 * state lives in the static TRACK_STATE, which every instance shares and the timer thread reads,
 * and in index, isUpPause and callbackOverlayList, which pause, setSpeed, setTrackProcess and stop
 * change.
 */
package com.symetia.baidumapsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description:百度地图，轨迹回放的api
 */
public class TrackMapBDUtil extends TrackInfoMap {
    private static final String TAG = TrackMapBDUtil.class.getSimpleName();
    /**
     * Set by prepare; play uses it to choose timer-driven stepping (true) or seekTrack with a
     * second value (false).
     */
    private boolean isOnlyGps;
    /**
     * Passed back into ViewUtil.getVehicleView on each real-time point so the same view is reused;
     * its rendering becomes realtimeIcon.
     */
    private View vehicleView;
    /**
     * Key under which the playback vehicle's current data and marker are stored in the base map
     * util's two maps.
     */
    private String mVehicleId;

    /**
     * 状态值
     */
    private static final int TRACK_STATE_PLAY = 1;
    private static final int TRACK_STATE_PAUSE = 2;
    private static final int TRACK_STATE_STOP = 3;

    /**
     * Static, so one value is shared by every instance; volatile because the Timer thread reads it
     * in nativePlay() while the UI thread writes it in play, pause, stop and setTrackProcess. It
     * starts at 0, which matches none of the three constants, so timer ticks do nothing until play
     * or pause(false) sets TRACK_STATE_PLAY.
     */
    private static volatile int TRACK_STATE = 0;

    /**
     * Holds both replay tracks from addTrack and real-time tracks from addRealTimeTrack; each of
     * those ignores an ID that is already present.
     */
    private final HashMap<Integer, RMTrack> rmTrackMap = new HashMap<>();
    /**
     * Overlays drawn for a replay track; addTrack puts the full polyline here, and removeTrack,
     * showOrHideTrack and zoomToSpan act on this list.
     */
    private final HashMap<Integer, ArrayList<Overlay>> trackOverlayMap = new HashMap<>();
    /**
     * addTrack stores an empty list here; showTrack uses the presence of the key to tell that the
     * track was loaded.
     */
    private final HashMap<Integer, ArrayList<OverlayOptions>> trackOverlayOptionMap = new HashMap<>();
    /**
     * Visibility recorded by showTrack (true) and showOrHideTrack (either value); a missing key
     * counts as not shown.
     */
    private final HashMap<Integer, Boolean> trackIsShowMap = new HashMap<>();
    private final Context mContext;
    private final BaiduMap mBaiduMap;
    /**
     * The cast runs in the constructor, so a base info util of another type throws
     * ClassCastException there.
     */
    private final BaseMapBDUtil mBaseInfoMap;

    /**
     * Written by addTrack as the index of the last point that has a fix; with five points where
     * only the last lies at 0,0 it ends at 3.
     */
    private int breakOffIndex = -1;                       // 断点

    /**
     * Current playback position, shared by mLatLngList, mRmgpsPoints and mRmgpsDataList; both
     * nativePlay forms advance it, seekTrack and setTrackProcess set it, and stop resets it to 0.
     */
    private int index = 0;

    /**
     * 回放界面刷新的最小间隔(毫秒)
     */
    private static final long DELAY_TIME = 200;
    // 播放的频率，默认1S
    private int speed = 1000;
    /**
     * A cancelled Timer cannot be scheduled again, so resetTimer builds a new Timer and TimerTask
     * before every schedule call.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Same list object as the point list of the track most recently given to addTrack; minGpsIndex
     * replaces it with the point list of mTrackID.
     */
    private List<RMGPSPoint> mRmgpsPoints;
    /**
     * Filled by addTrack with one entry per point, so mRmgpsDataList.get(i) describes
     * mRmgpsPoints.get(i).
     */
    private List<RMGPSData> mRmgpsDataList; //播放信息
    private String mRmTrackName;
    private boolean isCenter = true;    // 记录进入和退出轨迹界面时是否需要地图居中
    /**
     * A single field serves every real-time track, so one marker follows whichever track last
     * received a point.
     */
    private Marker realTimeMarker;
    private BitmapDescriptor realtimeIcon;


    /**
     * context must be an Activity: prepare, playback and setMapCenter cast it to post work to the
     * UI thread.
     */
    public TrackMapBDUtil(Context context, BDMapView bdMapView) {
        this.mContext = context;
        this.mBaiduMap = bdMapView.getBaiduMap();
        this.mBaseInfoMap = (BaseMapBDUtil) bdMapView.getBaseInfoMapUtil();
        mRmgpsDataList = new ArrayList<>();
    }
    /**
     * 加载轨迹数据
     *
     * @param rmTrack 轨迹对象
     */
    @Override
    public void addTrack(RMTrack rmTrack) {
        if (rmTrack == null) {
            return;
        }
        // A loaded ID is ignored, so a track must go through removeTrack before it can be loaded
        // again.
        if (rmTrackMap.containsKey(rmTrack.getTrackID())) {
            return;
        }
        // These fields and the cleared mRmgpsDataList change before the null check below, so a
        // track with no point list still replaces the name, vehicle ID and points that playback
        // reads, yet is not stored in rmTrackMap.
        mRmTrackName = rmTrack.getTrackName();
        mVehicleId = rmTrack.getVehicleId();
        mRmgpsPoints = rmTrack.getPointList();
        mRmgpsDataList.clear();
        ArrayList<OverlayOptions> lineList = new ArrayList<>();
        if (rmTrack.getPointList() == null) {
            return;
        }
        List<LatLng> trackPointList = new ArrayList<>();
        for (int i = 0; i < mRmgpsPoints.size(); i++) {
            // 筛选有效点
            RMGPSPoint point = mRmgpsPoints.get(i);
            RMGPSData rmgpsData = new RMGPSData.RMGPSDataBuild()
                                      .setVehicleName(mRmTrackName)
                                      .setGpsTime(point.getGpsTime())
                                      .setVehicleID(mVehicleId)
                                      .setRMGPSPoint(point)
                                      .setSpeed(point.speed)
                                      .build();
            mRmgpsDataList.add(rmgpsData);
            // A point at exactly 0,0 counts as having no fix. It is left out of the line but not
            // out of mRmgpsDataList, so that list lines up with mRmgpsPoints by index.
            if (0.0 == point.getLatitude() && 0.0 == point.getLongitude()) {
                continue;
            }
            LatLng latLng = new LatLng(point.latitude, point.longitude);
            breakOffIndex = i;
            trackPointList.add(latLng);
        }
        // Like a track without a list, a track without a point that has a fix is not added.
        if (trackPointList.isEmpty()) {
            return;
        }
        // 轨迹线加载
        PolylineOptions lineOption = new PolylineOptions().width(5).color(rmTrack.getTrackColor()).points(trackPointList).zIndex(4);
        // The full track line sits at zIndex 4, below the played-part line (zIndex 8) that
        // seekTrack draws. It is kept so removeTrack, showOrHideTrack and zoomToSpan reach it.
        ArrayList<Overlay> overlayList = new ArrayList<>();
        // addOverlay draws the line at once; the returned Overlay is what later removal and
        // visibility calls act on.
        overlayList.add(mBaiduMap.addOverlay(lineOption));
        // 轨迹起点定位标(未加载到地图)
        MarkerOptions startmarkerOption = new MarkerOptions().position(trackPointList.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc)).zIndex(2).draggable(true);
        // 轨迹终点定位标(未加载到地图)
        MarkerOptions endMarkerOption = new MarkerOptions().position(trackPointList.get(trackPointList.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc)).zIndex(2).draggable(true);
        // The track is registered only after its line exists, so every stored track has at least
        // one point with a fix.
        rmTrackMap.put(rmTrack.getTrackID(), rmTrack);
        trackOverlayOptionMap.put(rmTrack.getTrackID(), lineList);
        trackOverlayMap.put(rmTrack.getTrackID(), overlayList);
        // showTrack centres on the first point of mRmgpsPoints, which is the list just loaded,
        // even when that first point lies at 0,0.
        showTrack(rmTrack.getTrackID());       //显示轨迹
    }

    /**
     * Adds a marker using the given drawable resource and sets the map's marker-click handler. The
     * handler reports only the clicked marker's position, wrapped in a new RMGPSData; it returns
     * false when no onMarkerClickListener is set, leaving the click unhandled, and true otherwise.
     */
    @Override
    public void setMarker(RMGPSPoint rmgpsPoint, int bitmap) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(bitmap);
        LatLng latLng = new LatLng(rmgpsPoint.latitude,rmgpsPoint.longitude);
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
        mBaiduMap.addOverlay(options);
        mBaiduMap.setOnMarkerClickListener((Marker marker) -> {
            if (null == onMarkerClickListener) {
                return false;
            }
            RMGPSData rmgpsData = new RMGPSData();
            LatLng position = marker.getPosition();
            rmgpsData.mRMGPSPoint = new RMGPSPoint(position.latitude, position.longitude);
            onMarkerClickListener.onMyMarkerClick(rmgpsData);
            return true;
        });
    }

    /**
     * 根据最后记录的断点下标判断是否出现断点
     *
     * @param lineOption
     * @return true (出现过断点)，false(没出现过断点)
     */
    private boolean calcIsBreakOff(ArrayList<LatLng> lineOption) {
        if (breakOffIndex == 5 || breakOffIndex == 9) {
            return true;
        }
        return false;
    }

    /**
     * 显示轨迹
     *
     * @param trackID 轨迹信息的唯一标识，用于和本地轨迹信息映射
     *                根据唯一id显示轨迹显示轨迹
     */
    public void showTrack(final int trackID) {
        // Only IDs that addTrack registered pass this check.
        if (!trackOverlayOptionMap.containsKey(trackID)) {
            return;
        }
        // Returning here leaves the map centre untouched for a track already shown; a track hidden
        // by showOrHideTrack(id, false) passes.
        if (trackIsShowMap.containsKey(trackID) && trackIsShowMap.get(trackID)) {
            // 当前轨道已经显示
            return;
        }
        ArrayList<OverlayOptions> overlayOptionList = trackOverlayOptionMap.get(trackID);
        for (OverlayOptions overlayOptions : overlayOptionList) {
        }
        // Centres on the first point of mRmgpsPoints, which belongs to the last track loaded or
        // played, not necessarily trackID; setMapCenter does nothing once isCenter is false.
        setMapCenter(mRmgpsPoints.get(0).latitude, mRmgpsPoints.get(0).longitude);
        trackIsShowMap.put(trackID, true);
    }

    /**
     * 轨迹回放的下的查看完整轨迹
     *
     * @param trackID
     */
    public void zoomToSpan(int trackID) {
        // Bounds are built from the positions of the Marker overlays in the track's list, and the
        // map is then fitted to them.
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        ArrayList<Overlay> overlays = trackOverlayMap.get(trackID);
        if (overlays.size() > 0) {
            LatLngBounds.Builder Builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    Builder.include(((Marker) overlay).getPosition());
                }
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(Builder.build());
            mBaiduMap.setMapStatus(u);
        }
    }

    /*
     * 移除当前在地图上的所有轨迹信息
     * @param trackID
     */
    @Override
    public void removeTrack(int trackID) {
        // 当前地图上没有轨迹信息
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        // Removes every overlay of the track from the map, then drops the track from all four maps
        // so showTrack, zoomToSpan and addTrack treat the ID as unknown.
        ArrayList<Overlay> lineList = trackOverlayMap.get(trackID);
        if (null != lineList && !lineList.isEmpty()) {
            for (Overlay overlay : lineList) {
                overlay.remove();
            }
        }
        trackIsShowMap.remove(trackID);
        trackOverlayOptionMap.remove(trackID);

        for (Overlay overlay : trackOverlayMap.get(trackID)) {
            overlay.remove();
        }
        trackOverlayMap.remove(trackID);
        trackOverlayOptionMap.remove(trackID);
        rmTrackMap.remove(trackID);
        trackIsShowMap.remove(trackID);
    }

    /**
     * 隐藏或者显示轨迹
     *
     * @param trackID
     * @param isShow
     */
    @Override
    public void showOrHideTrack(int trackID, boolean isShow) {
        // Overlays stay on the map and are only made visible or invisible, so toggling keeps them
        // in place for later removal.
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        ArrayList<Overlay> lineOverlayList = trackOverlayMap.get(trackID);
        if (null != lineOverlayList && !lineOverlayList.isEmpty()) {
            for (Overlay overlay : lineOverlayList) {
                overlay.setVisible(isShow);
            }
        }
        trackIsShowMap.put(trackID, isShow);
    }


    private final List<LatLng> mLatLngList = new ArrayList<>();
    private BitmapDescriptor mIconDescriptor = null;
    private Marker marker = null;

    private final ArrayList<Overlay> callbackOverlayList = new ArrayList<>();

    private int mTrackID = -1;

    /**
     * 准备轨迹回放的数据，加载第一帧的车辆位置信息
     *
     * @param trackID
     * @param isOnlyGps true 按定时器逐点播放，false 按时间进度播放
     */
    @Override
    public void prepare(int trackID, boolean isOnlyGps) {
        // mTrackID and isOnlyGps are set before the lookup, so an unknown ID still changes them
        // while nothing is drawn.
        mTrackID = trackID;
        this.isOnlyGps = isOnlyGps;
        if (rmTrackMap.containsKey(trackID)) {
            if (null != mRmgpsPoints) {
                // Every point is converted, including those at 0,0, so mLatLngList indexes match
                // mRmgpsPoints and mRmgpsDataList.
                mLatLngList.clear();
                for (RMGPSPoint gpsPoint : mRmgpsPoints) {
                    LatLng mLatLng = new LatLng(gpsPoint.latitude, gpsPoint.longitude);
                    mLatLngList.add(mLatLng);
                }

                RMGPSPoint mRmgpsPoint = mRmgpsPoints.get(0);

                View childView = MapUtils.getMarkerView((Activity) mContext, mRmTrackName, mRmgpsPoint.direction * 100,
                                                    1);
                mIconDescriptor = BitmapDescriptorFactory.fromView(childView);

                LatLng mLatLng = new LatLng(mLatLngList.get(0).latitude, mLatLngList.get(0).longitude);
                MarkerOptions options = new MarkerOptions().position(mLatLng).icon(mIconDescriptor).anchor(0.5f, 0.75f);

                // A second prepare removes the old vehicle marker, so only one stays on the map.
                if (marker != null) {
                    marker.remove();
                }
                marker = (Marker) mBaiduMap.addOverlay(options);
                // Publishes the first point's data and the marker so the base map util can show
                // this vehicle before playback moves it.
                mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(0));
                mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
            }
        }
    }

    /**
     * 播放轨迹信息（本地）
     */
    @Override
    public void play(int second) {
        // The state is set first because nativePlay() and addOverlayOptions return at once unless
        // it is TRACK_STATE_PLAY.
        TRACK_STATE = TRACK_STATE_PLAY;
        if (isOnlyGps) {
            resetTimer();
            // The first tick comes after one speed period, then one every speed milliseconds; the
            // default 1000 gives one point per second.
            mTimer.schedule(mTimerTask, speed, speed);
        } else {
            // Second-driven mode: seekTrack snaps to the nearest point and posts one step; no
            // timer is started unless seekTrack resumes through pause.
            seekTrack(second, false);
        }

    }

    /**
     * 轨迹回放拖动进度条
     *
     * @param second
     * @param isPause =true --->暂停
     */
    @Override
    public void seekTrack(int second, boolean isPause) {
        // The played-part overlays are removed first and redrawn from the start, so each seek
        // leaves a single played line instead of stacking lines.
        if (!callbackOverlayList.isEmpty()) {
            for (int i = 0; i < callbackOverlayList.size(); i++) {
                callbackOverlayList.get(i).remove();
            }
        }
        callbackOverlayList.clear();
        int currentIndex = minGpsIndex(second);
        // Nearest point is the last one: pause once and remember it in isUpPause, so repeated
        // seeks at the end do not call pause again.
        if ((currentIndex + 1) >= mLatLngList.size()) {
            if (isUpPause) {
                return;
            } else {
                isUpPause = true;
                pause(mTrackID, true);
                return;
            }
        }
        // 判断是否暂停
        if (isUpPause != isPause) {
            pause(mTrackID, isPause);
            isUpPause = isPause;
        }
        // Points 0 through currentIndex; with times 0, 10, 20, 30 and second 14 the index is 1 and
        // the list holds two points.
        List<LatLng> mLatLngList_play = new ArrayList<>();
        for (int i = 0; i <= currentIndex; i++) {
            mLatLngList_play.add(mLatLngList.get(i));
        }
        // 已播放部分的轨迹线加载
        if (mLatLngList_play.size() >= 2) {
            // The polyline options are built on an io thread and added to the map on the main
            // thread, so the line appears after seekTrack returns.
            Observable.fromCallable(() -> new PolylineOptions().width(5).color(0xAAFF0000).points(mLatLngList_play).zIndex(8))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(line -> callbackOverlayList.add(mBaiduMap.addOverlay(line)));
        }
        // When the position moves, second is snapped to that point's own time, so nativePlay
        // matches it exactly.
        if (index != currentIndex) {
            index = currentIndex;
            second = mRmgpsPoints.get(currentIndex).getSecondTime();
        }
        nativePlay(second, isPause);
    }

    //寻找最接近指定秒的点的下标
    private int minGpsIndex(int second) {
        // minGpsIndex returns 0 for an unknown track or an empty point list, so callers then treat
        // the start as the nearest point.
        if (rmTrackMap.get(mTrackID) == null) {
            return 0;
        }
        // Reloads the point list of the track being played, replacing whatever addTrack last set.
        mRmgpsPoints = rmTrackMap.get(mTrackID).getPointList();
        if (null == mRmgpsPoints || mRmgpsPoints.size() == 0) {
            return 0;
        }
        int firstValue = mRmgpsPoints.get(0).getSecondTime();
        int CurrentIndex = 0;
        // A forward scan that stops at the first point farther away than the best so far; it
        // relies on times rising along the list. Ties go to the later point. Times 0, 10, 20, 30
        // and second 15: index 1 (distance 5), index 2 (5, tie wins), index 3 (15) stops the scan,
        // giving 2.
        for (int i = 1; i < mRmgpsPoints.size(); i++) {
            int otherValue = mRmgpsPoints.get(i).getSecondTime();
            if (Math.abs(otherValue - second) <= Math.abs(firstValue - second)) {
                firstValue = otherValue;
                CurrentIndex = i;
            } else {
                break;
            }
        }
        return CurrentIndex;
    }

    // 按指定秒数推进一帧，无法继续时暂停
    private void nativePlay(int seconds, boolean isPause) {
        // 判断数据是否为空
        if ((index + 1) >= mLatLngList.size() || mLatLngList.size() == 0 || isPause || mRmgpsPoints == null || mRmgpsPoints.size() == 0) {
            pause(mTrackID, true);
            return;
        }
        if (isUpPause != isPause) {
            pause(mTrackID, isPause);
            isUpPause = isPause;
        }
        int mGPSSeconds = mRmgpsPoints.get(index).getSecondTime();
        int mGPSEndSeconds = mRmgpsPoints.get(mRmgpsPoints.size() - 1).getSecondTime();
        // Draws a step when seconds is before the last point's time or equals the current point's
        // time; the drawing is posted to the UI thread and index moves on at once.
        if (mGPSSeconds == seconds || seconds < mGPSEndSeconds) {
            // 轨迹当前位置车辆定位标加载
            ((Activity) mContext).runOnUiThread(this::addOverlayOptions);
            index++;
        }
    }
    /**
     * Time of the last drawn tick, first set when the object is built; the timer path compares it
     * with the current time to throttle drawing.
     */
    private long mStartTime = System.currentTimeMillis();

    // 定时器回调，逐点推进回放
    private void nativePlay() {
        // Ticks that arrive after a pause or stop do nothing; the Timer thread may still run one
        // tick after the state changes.
        if (TRACK_STATE != TRACK_STATE_PLAY) {
            return;
        }
        // Reaching the last point pauses and so cancels the timer from its own task; the running
        // tick finishes and no further ticks run.
        if ((index + 1) >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }
        Log.d(TAG, "index ==  " + index + ", mRmgpsPoints.size() - 1 == " + (mRmgpsPoints.size() - 1));
        long endTime = System.currentTimeMillis();
        // Drawing is throttled to at most once per DELAY_TIME (200 ms), while index advances on
        // every tick. At speed 100 roughly every other point is drawn; the tick that reports the
        // last point is never skipped.
        if (endTime - mStartTime >= DELAY_TIME || index == (mRmgpsPoints.size() - 2)) {
            ((Activity) mContext).runOnUiThread(this::addOverlayOptions);
            // updateTrackTime reads index + 1, which the check above keeps inside the lists.
            updateTrackTime();
            //将当前播放数据进度，返回给轨迹播放界面更新进度
            if (null != callback) {
                // The progress callback gets the index of the step being drawn, before the
                // increment below.
                callback.callback(index);
            }
            mStartTime = endTime;
        }
        index++;
    }

    /**
     * Reports the data of the point the vehicle is moving to (index + 1); the size check covers
     * the list stop has cleared.
     */
    private void updateTrackTime() {
        if (null != onUpdateTrackTimeListener && mRmgpsDataList.size() > 0) {
            onUpdateTrackTimeListener.onUpdateTrackTime(mRmgpsDataList.get(index + 1));
        }
    }

    /**
     * 绘制下一段回放轨迹并更新车辆标志
     */
    private void addOverlayOptions() {
        // This runs later on the UI thread, so the state is checked again in case pause or stop
        // came in between.
        if (TRACK_STATE != TRACK_STATE_PLAY) {
            return;
        }

        // index < mLatLngList.size() - 2数据处理
        // index < mRmgpsPoints.size() - 2轨迹回放列表条做清除处理
        if ((index < (mLatLngList.size() - 2)) && (index < (mRmgpsPoints.size() - 2))) {
            ArrayList<LatLng> latLngList_play = new ArrayList<>();
            latLngList_play.add(mLatLngList.get(index));
            latLngList_play.add(mLatLngList.get(index + 1));
            PolylineOptions options = new PolylineOptions()
                                          .width(rmTrackMap.get(mTrackID).getCallbackLineWidth())
                                          .color(rmTrackMap.get(mTrackID).getCallbackLineColor())
                                          .points(latLngList_play);
            Overlay overlay = mBaiduMap.addOverlay(options);
            callbackOverlayList.add(overlay);
            // 轨迹当前位置车辆定位标加载
            if (mRmgpsPoints.size() == 0) {
                return;
            }
            RMGPSPoint mRmgpsPoint = mRmgpsPoints.get(index);
            // The marker view is rebuilt from the direction of the segment's start point, so the
            // icon follows the heading.
            View childView = MapUtils.getMarkerView((Activity) mContext, mRmTrackName, mRmgpsPoint.direction * 100, 1);
            mIconDescriptor = BitmapDescriptorFactory.fromView(childView);
            //是否将地图中心显示车辆标志所在位置
            if (isCenter) {
                // Centres on the segment's end, where the marker is moved next.
                setMapCenter(latLngList_play.get(1).latitude, latLngList_play.get(1).longitude);
            }
            if (null != mIconDescriptor) {
                if (null != marker) {
                    marker.setIcon(mIconDescriptor);
                    marker.setPosition(latLngList_play.get(1));
                }
            }
            if (mRmgpsDataList.size() > 0) {
                // The published data is that of the segment's start point (index), while the
                // marker sits at its end.
                mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(index));
            }
            mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, marker);
        }
    }

    /**
     * Cancels any running timer and task before creating new ones; scheduling is left to the
     * caller.
     */
    private void resetTimer() {
        freeTimer();
        freeTimerTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped while mLatLngList is empty, before prepare or playTrack fills
                // it.
                if (mLatLngList.size() > 0) {
                    nativePlay();
                }
            }
        };
    }

    /**
     * Last pause state that seekTrack or nativePlay applied through pause, so they call it only
     * when the state changes.
     */
    private boolean isUpPause = false;

    /**
     * 释放Timer
     */
    private void freeTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 释放TimerTask
     */
    private void freeTimerTask() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 暂停
     */
    @Override
    public void pause(int trackID, boolean isPause) {
        // Pausing stops the timer entirely; resuming builds a new one whose first tick comes after
        // one speed period.
        if (isPause) {
            TRACK_STATE = TRACK_STATE_PAUSE;
            freeTimer();
            freeTimerTask();
        } else {
            TRACK_STATE = TRACK_STATE_PLAY;
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        }
    }

    /**
     * 重新设置轨迹回放播放速度
     *
     * @param mSpeed
     */
    @Override
    public void setSpeed(int trackID, int mSpeed, boolean isPause) {
        // Stops instead of rescheduling when the current point is the last one.
        Log.e(TAG, "nativePlay(seconds, isPause) setSpeed" + System.currentTimeMillis());
        if ((index + 1) >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }
        // The old schedule is cancelled here in every case, and a new one starts only in
        // TRACK_STATE_PLAY; while paused the timer stays off and mSpeed is not stored in speed.
        resetTimer();
        if (TRACK_STATE == TRACK_STATE_PLAY) {
            speed = mSpeed;
            // The first tick after the change comes after mSpeed milliseconds, then one every
            // mSpeed milliseconds.
            mTimer.schedule(mTimerTask, mSpeed, speed);
        }
    }

    /**
     * 停止 释放资源
     */
    @Override
    public void stop(int trackID) {
        // Ends playback: the timer stops, index and speed return to their starting values, and
        // played overlays and the vehicle marker leave the map. Tracks stay in rmTrackMap and
        // mLatLngList is kept.
        TRACK_STATE = TRACK_STATE_STOP;
        freeTimer();
        freeTimerTask();
        index = 0;
        speed = 1000;
        // Nothing in this class sets isCenter back to true, so setMapCenter does nothing from here
        // on.
        isCenter = false;
        // Both maps lose every entry, not only this vehicle's.
        mBaseInfoMap.allSourceDataHashMap.clear();
        mBaseInfoMap.allVehicleNameMarker.clear();
        mRmgpsDataList.clear();
        if (marker != null) {
            marker.remove();
        }
        if (!callbackOverlayList.isEmpty() && callbackOverlayList.size() > 0) {
            for (int i = 0; i < callbackOverlayList.size(); i++) {
                callbackOverlayList.get(i).remove();
            }
        }
        callbackOverlayList.clear();
        mIconDescriptor = null;
        marker = null;
    }

    @Override
    public void setTrackProcess(int trackID, int key) {
        // After stop the position can no longer be changed here.
        if (TRACK_STATE == TRACK_STATE_STOP) {
            return;
        }
        // Holding the state at pause while index and overlays change makes timer ticks and posted
        // steps return at once; the state becomes play at the end even if playback was paused, and
        // the timer is not restarted.
        TRACK_STATE = TRACK_STATE_PAUSE;
        // key counts points. key equal to the size jumps to the end: the rest of the track from
        // index is drawn and index becomes size - 2, so the next tick draws nothing, moves to the
        // last point, and the tick after pauses.
        if (key == mLatLngList.size()) {
            List<LatLng> latLngList_play = mLatLngList.subList(index, mLatLngList.size());
            index = mLatLngList.size() - 2;
            PolylineOptions options = new PolylineOptions()
                                          .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                                          .color(rmTrackMap.get(trackID).getCallbackLineColor())
                                          .points(latLngList_play);
            Overlay overlay = mBaiduMap.addOverlay(options);
            callbackOverlayList.add(overlay);
        } else if (key == 0) {
            // key 0 returns to the start and removes every played overlay.
            index = 0;
            for (int i = 0; i < callbackOverlayList.size(); i++) {
                callbackOverlayList.get(i).remove();
            }
            callbackOverlayList.clear();
        } else {
            // For key 5, points 0 to 4 are drawn as one line (only when more than two points) and
            // index becomes 4, so the next step draws 4→5. Earlier played overlays are not
            // removed.
            List<LatLng> latLngList_play = mLatLngList.subList(0, key);
            if (latLngList_play.size() > 2) {
                PolylineOptions options = new PolylineOptions()
                                              .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                                              .color(rmTrackMap.get(trackID).getCallbackLineColor())
                                              .points(latLngList_play);
                Overlay overlay = mBaiduMap.addOverlay(options);
                callbackOverlayList.add(overlay);
            }
            index = key - 1;
        }
        TRACK_STATE = TRACK_STATE_PLAY;
    }

    /**
     * Draws one segment from index to index + 1 and moves the marker to its end; index is the
     * parameter, not the field.
     */
    @Override
    public void playTrack(int trackID, int index) {
        ArrayList<LatLng> latLngList_play = new ArrayList<>();
        int nextIndex = index + 1;
        // The first call builds mLatLngList from the track's points and adds a marker whose view
        // uses direction 0.
        if (mLatLngList.size() == 0) {
            if (!rmTrackMap.containsKey(trackID)) {
                return;
            }
            if (rmTrackMap.get(trackID).getPointList() == null) {
                return;
            }
            mLatLngList.clear();
            for (RMGPSPoint gpsPoint : rmTrackMap.get(trackID).getPointList()) {
                LatLng mLatLng = new LatLng(gpsPoint.latitude, gpsPoint.longitude);
                mLatLngList.add(mLatLng);
            }
            View childView = MapUtils.getMarkerView((Activity) mContext, mRmTrackName, 0, 1);
            mIconDescriptor = BitmapDescriptorFactory.fromView(childView);
            OverlayOptions options = new MarkerOptions().position(mLatLngList.get(0)).icon(mIconDescriptor);
            marker = (Marker) mBaiduMap.addOverlay(options);
        }
        // Asking for a step from the last point stops playback instead of drawing.
        if (nextIndex >= mLatLngList.size()) {
            TRACK_STATE = TRACK_STATE_STOP;
            return;
        }
        latLngList_play.add(mLatLngList.get(index));
        latLngList_play.add(mLatLngList.get(nextIndex));
        PolylineOptions options = new PolylineOptions()
                                      .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                                      .color(rmTrackMap.get(trackID).getCallbackLineColor())
                                      .points(latLngList_play);
        mBaiduMap.addOverlay(options);

        // 轨迹当前位置车辆定位标更新
        setMapCenter(latLngList_play.get(1).latitude, latLngList_play.get(1).longitude);
        marker.setPosition(latLngList_play.get(1));
    }

    @Override
    public void addRealTimeTrack(RMTrack realTimeTrack) {
        if (realTimeTrack == null) {
            return;
        }
        int trackID = realTimeTrack.getTrackID();
        if (rmTrackMap.containsKey(trackID)) {
            return;
        }
        // A real-time track starts with an empty overlay list; nothing is drawn until
        // addRealTimeRMGPSData brings points.
        rmTrackMap.put(trackID, realTimeTrack);
        realTimeOverlayOptionListMap.put(trackID, new ArrayList<>());
    }

    /**
     * 添加实时轨迹点
     *
     * @param trackID
     * @param rmgpsData
     */
    @Override
    public void addRealTimeRMGPSData(int trackID, RMGPSData rmgpsData) {
        // Points for unknown tracks, or data without a point, are ignored.
        if (rmgpsData == null || rmgpsData.mRMGPSPoint == null || !rmTrackMap.containsKey(trackID)) {
            return;
        }
        RMTrack rmTrack = rmTrackMap.get(trackID);
        List<RMGPSPoint> pointList = rmTrack.getPointList();
        if (pointList == null) {
            // A CopyOnWriteArrayList can be read by other threads while this appends to it.
            pointList = new CopyOnWriteArrayList<>();
            rmTrack.setPointList(pointList);
        }
        pointList.add(rmgpsData.mRMGPSPoint);
        // The first point only places the marker at zIndex 9, above the track lines; a segment
        // needs two points.
        if (pointList.size() == 1) {
            LatLng markLatLng = new LatLng(pointList.get(0).latitude, pointList.get(0).longitude);
            vehicleView = ViewUtil.getVehicleView(mContext, rmgpsData, vehicleView);
            realtimeIcon = BitmapDescriptorFactory.fromView(vehicleView);
            OverlayOptions options = new MarkerOptions().position(markLatLng).icon(realtimeIcon).zIndex(9);
            realTimeMarker = (Marker) mBaiduMap.addOverlay(options);
            return;
        }

        //点的线段集合，添加的第一个点
        RMGPSPoint before = pointList.get(pointList.size() - 2);
        //点的线段集合，添加的第2个点
        List<LatLng> latLngList_play = new ArrayList<>(2);
        // The new segment runs from the previous point, now second to last in the list, to the one
        // just added.
        LatLng beforeLatLng = new LatLng(before.latitude, before.longitude);
        latLngList_play.add(beforeLatLng);
        //点的线段集合，添加第2个点的位置
        LatLng afterLatLng = new LatLng(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
        latLngList_play.add(afterLatLng);
        //构建画线对象
        PolylineOptions options = new PolylineOptions()
                                      .width(5)
                                      .color(0xAAFF0000)
                                      .points(latLngList_play);
        //画线且得到画线对象
        Overlay overlay = mBaiduMap.addOverlay(options);
        // The segment is recorded so removeRealTimeTrack can take it off the map.
        if (realTimeOverlayOptionListMap.get(trackID, null) != null) {
            ArrayList<Overlay> temp = realTimeOverlayOptionListMap.get(trackID);
            temp.add(overlay);
            realTimeOverlayOptionListMap.put(trackID, temp);
        }
        //修改车辆定位图标
        vehicleView = ViewUtil.getVehicleView(mContext, rmgpsData, vehicleView);
        realtimeIcon = BitmapDescriptorFactory.fromView(vehicleView);
        // A track that already had points gets its real-time marker with its first new point.
        if (realTimeMarker == null) {
            realTimeMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(afterLatLng).icon(realtimeIcon).zIndex(9));
        }
        // Icon and position change on every point, so the marker shows the newest data at the
        // newest point.
        realTimeMarker.setIcon(realtimeIcon);
        realTimeMarker.setPosition(afterLatLng);
    }

    /**
     * Line segments of each real-time track by track ID; a SparseArray keys by int without boxing.
     */
    private final SparseArray<ArrayList<Overlay>> realTimeOverlayOptionListMap
        = new SparseArray<>();

    @Override
    public void removeRealTimeTrack(int trackID) {
        // IDs that are not in rmTrackMap are ignored.
        if (rmTrackMap.containsKey(trackID)) {
            rmTrackMap.remove(trackID);
            if (realTimeOverlayOptionListMap.get(trackID, null) != null) {
                for (Overlay overlay : realTimeOverlayOptionListMap.get(trackID)) {
                    overlay.remove();
                }
            }
            // All segments of the track leave the map, and the shared real-time marker goes with
            // them.
            realTimeOverlayOptionListMap.remove(trackID);
            if (realTimeMarker != null) {
                realTimeMarker.remove();
                realTimeMarker = null;
            }
            // recycle frees the icon's bitmap; the next real-time point builds a new one.
            if (realtimeIcon != null) {
                realtimeIcon.recycle();
            }
        }
    }

    /**
     * Keeps the current zoom level and posts the move to the UI thread, since the caller may not
     * be running there.
     */
    private void setMapCenter(double lat, double lng) {
        if (!isCenter) {
            return;
        }
        ((Activity) mContext).runOnUiThread(() -> mBaseInfoMap.setMapCenter(lat, lng, mBaseInfoMap.getMapZoomLevel()));
    }
}
