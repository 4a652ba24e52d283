/*
 * Abstract track API that a map binding implements. Tracks are added as RMTrack objects and
 * afterwards addressed by their trackID. Playback is prepared for one track and then driven with
 * play, seekTrack, pause, setSpeed and stop, where play and seekTrack take only a time in seconds
 * and no track. Real-time tracks grow point by point through addRealTimeRMGPSData. The three
 * protected listener fields hold at most one listener each, and only two of them have setters
 * here.
 */
package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

/**
 * 轨迹: 轨迹线、轨迹回放、实时轨迹
 */
public abstract class TrackInfoMap {
    protected RmMapView.OnMyMarkerClickListener onMarkerClickListener;
    protected TrackCallback callback;
    protected OnUpdateTrackTimeListener onUpdateTrackTimeListener;

    /** setMarker 放的标注被点击 */
    public void setOnMarkerClickListener(RmMapView.OnMyMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }


    /**
     * Replaces any earlier listener, so only the one set last receives updates.
     */
    public void setOnUpdateTrackTimeListener(OnUpdateTrackTimeListener listener) {
        onUpdateTrackTimeListener = listener;
    }

    /** 定时回放的进度: 当前点的下标 */
    public interface TrackCallback {
        void callback(int index);
    }

    /** 定时回放的当前GPS数据 */
    public interface OnUpdateTrackTimeListener {
        void onUpdateTrackTime(RMGPSData rmgpsData);
    }

    public abstract void addTrack(RMTrack rmTrack);

    public abstract void removeTrack(int trackID);

    public abstract void showOrHideTrack(int trackID, boolean isShow);

    public abstract void setMarker(RMGPSPoint rmgpsPoint, int bitmap);

    public abstract void prepare(int trackID, boolean isOnlyGps);

    public abstract void play(int second);

    public abstract void seekTrack(int second, boolean isPause);

    public abstract void pause(int trackID, boolean isPause);

    public abstract void setSpeed(int trackID, int speed, boolean isPause);

    public abstract void stop(int trackID);

    public abstract void setTrackProcess(int trackID, int key);

    public abstract void playTrack(int trackID, int index);

    public abstract void addRealTimeTrack(RMTrack realTimeTrack);

    public abstract void addRealTimeRMGPSData(int trackID, RMGPSData rmgpsData);

    public abstract void removeRealTimeTrack(int trackID);
}
