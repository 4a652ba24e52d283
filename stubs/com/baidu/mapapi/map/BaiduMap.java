// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map model of a MapView: overlays, status (centre and zoom), info window and listeners.
 * Status changes (API calls or MapView gestures) are applied at once, without animation, and each is
 * reported to the OnMapStatusChangeListener as start, change, finish.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;
    private static final float MIN_ZOOM = 4, MAX_ZOOM = 21;
    /** Reasons passed to onMapStatusChangeStart(MapStatus, int). */
    static final int REASON_GESTURE = 1, REASON_API = 3;

    final MapView view;
    final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    volatile LatLng center = new LatLng(39.915, 116.404);
    volatile float zoom = 12;
    volatile int mapType = MAP_TYPE_NORMAL;
    /** Recorded only: the stand-in has no location layer. */
    private volatile boolean myLocationEnabled;
    private long seq;
    InfoWindow infoWindow;
    boolean loaded;

    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    OnMapDoubleClickListener mapDoubleClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        /** The stand-in has no default marker action, so the result is not used. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        /** Never called: the stand-in map has no POIs. */
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** Called with the other start method; reason: 1 for a touch gesture, 3 for a call on BaiduMap or a zoom button. */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mapDoubleClickListener = listener;
    }

    /** Called once the MapView has been laid out with a size, or at once if that has happened. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) callback.onMapLoaded();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        OnMapLoadedCallback c = mapLoadedCallback;
        if (c != null) c.onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /** Current centre and zoom, with bound = the geographic box under the whole view. */
    public MapStatus getMapStatus() {
        int w = view.getWidth(), h = view.getHeight();
        LatLngBounds bound = new LatLngBounds.Builder().include(projection.fromScreenLocation(new Point(0, h)))
                .include(projection.fromScreenLocation(new Point(w, 0))).build();
        return new MapStatus(center, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update, REASON_API);
    }

    void apply(MapStatusUpdate update, int reason) {
        LatLng target = update.target != null ? update.target : center;
        float z = Float.isNaN(update.zoom) ? zoom : update.zoom;
        LatLngBounds fit = update.fit;
        if (fit != null && fit.northeast != null) {
            LatLng ne = fit.northeast, sw = fit.southwest;
            target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            int w = view.getWidth(), h = view.getHeight();
            if (w > 0 && h > 0) {
                double span = Math.max((ne.longitude - sw.longitude) / w, (ne.latitude - sw.latitude) / h);
                // Rounded down to 1/1000 of a level, so float rounding never leaves an edge outside.
                z = span <= 0 ? MAX_ZOOM : (float) (Math.floor(1000 * Math.log(360 / (256 * span)) / Math.log(2)) / 1000);
            }
        }
        startChange(reason);
        change(target, z);
        finishChange();
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void startChange(int reason) {
        OnMapStatusChangeListener l = statusListener;
        if (l == null) return;
        MapStatus s = getMapStatus();
        l.onMapStatusChangeStart(s);
        l.onMapStatusChangeStart(s, reason);
    }

    void change(LatLng target, float z) {
        center = target;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
        view.refresh(infoWindow != null);
        OnMapStatusChangeListener l = statusListener;
        if (l != null) l.onMapStatusChange(getMapStatus());
    }

    void finishChange() {
        OnMapStatusChangeListener l = statusListener;
        if (l != null) l.onMapStatusChangeFinish(getMapStatus());
    }

    public void setMapType(int type) {
        mapType = type;
        view.refresh(false);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Returns a Marker for MarkerOptions, an Overlay (a polyline) for PolylineOptions. Any thread. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this, nextSeq());
        overlays.add(overlay);
        changed();
        return overlay;
    }

    synchronized long nextSeq() {
        return ++seq;
    }

    void remove(Overlay overlay) {
        if (overlays.remove(overlay)) changed();
    }

    void changed() {
        view.refresh(false);
    }

    /** In drawing order, bottom first. */
    List<Overlay> sortedOverlays() {
        List<Overlay> list = new ArrayList<>(overlays);
        list.sort(Comparator.<Overlay>comparingLong(o -> o.top).thenComparingInt(o -> o.zIndex).thenComparingLong(o -> o.seq));
        return list;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        changed();
    }

    /** Replaces the shown info window; its view becomes a child of the MapView. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window.view.getParent() instanceof ViewGroup) ((ViewGroup) window.view.getParent()).removeView(window.view);
        infoWindow = window;
        view.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        InfoWindow w = infoWindow;
        infoWindow = null;
        if (w != null && w.view.getParent() == view) view.removeView(w.view);
    }

    void release() {
        clear();
        markerClickListener = null;
        mapClickListener = null;
        mapDoubleClickListener = null;
        mapLoadedCallback = null;
        statusListener = null;
    }
}
