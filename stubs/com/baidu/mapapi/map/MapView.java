// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A plain view drawing its BaiduMap: a background by map type, polylines, then marker icons, then the
 * info window and zoom buttons as child views. Touches: a tap on a marker's icon (or within 24 px of
 * its position) calls the marker click listener, topmost marker first; a tap elsewhere calls
 * onMapClick, and a second such tap within the double-tap time and distance calls onMapDoubleClick
 * instead (and zooms in one level if gestures are enabled); a drag pans the map if gestures are enabled.
 * The map counts as loaded after the first layout with a non-zero size.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final LinearLayout zoomControls;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop, doubleTapSlop, doubleTapTimeout;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private long lastTapTime = -1;
    private float lastTapX, lastTapY;

    public MapView(Context context) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        doubleTapSlop = vc.getScaledDoubleTapSlop();
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        zoomControls = new LinearLayout(context);
        for (int step : new int[] {1, -1}) {
            Button b = new Button(context);
            b.setText(step > 0 ? "+" : "-");
            b.setOnClickListener(v -> map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.zoom + step)));
            zoomControls.addView(b);
        }
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Lifecycle calls: nothing is saved, restored or run in the background, so only onDestroy acts. */
    public void onCreate(Context context, Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    /** Drops the overlays, the info window and the listeners. */
    public void onDestroy() {
        map.release();
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Redraw, and re-place the info window if asked, from any thread. */
    void refresh(boolean layout) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
            if (layout) requestLayout();
        } else {
            postInvalidate();
            if (layout) post(this::requestLayout);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow w = map.infoWindow;
        if (w != null && w.view.getParent() == this) {
            Point p = map.projection.toScreenLocation(w.position);
            int width = w.view.getMeasuredWidth(), height = w.view.getMeasuredHeight();
            int x = p.x - width / 2, y = p.y + w.yOffset - height;
            w.view.layout(x, y, x + width, y + height);
        }
        if (getWidth() > 0 && getHeight() > 0) map.onLaidOut();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int type = map.mapType;
        if (type != BaiduMap.MAP_TYPE_NONE) canvas.drawColor(type == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF34432F : 0xFFF2EFE9);
        List<Overlay> overlays = map.sortedOverlays();
        for (Overlay o : overlays) if (o.visible && !(o instanceof Marker)) o.draw(canvas, getContext(), map.projection, paint);
        for (Overlay o : overlays) if (o.visible && o instanceof Marker) o.draw(canvas, getContext(), map.projection, paint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        boolean gestures = map.getUiSettings().allGestures;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && gestures && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.startChange(BaiduMap.REASON_GESTURE);
                }
                if (dragging) {
                    double d = Projection.degreesPerPixel(map.zoom);
                    LatLng c = map.center;
                    map.change(new LatLng(c.latitude + (y - lastY) * d, c.longitude - (x - lastX) * d), map.zoom);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.finishChange();
                } else {
                    tap(x, y, e.getEventTime(), gestures);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.finishChange();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y, long time, boolean gestures) {
        List<Overlay> overlays = map.sortedOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o.visible && o instanceof Marker && ((Marker) o).hit(getContext(), map.projection, Math.round(x), Math.round(y))) {
                lastTapTime = -1;
                BaiduMap.OnMarkerClickListener l = map.markerClickListener;
                if (l != null) l.onMarkerClick((Marker) o);
                return;
            }
        }
        LatLng point = map.projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        if (lastTapTime >= 0 && time - lastTapTime <= doubleTapTimeout && Math.hypot(x - lastTapX, y - lastTapY) <= doubleTapSlop) {
            lastTapTime = -1;
            BaiduMap.OnMapDoubleClickListener l = map.mapDoubleClickListener;
            if (l != null) l.onMapDoubleClick(point);
            if (gestures) map.apply(MapStatusUpdateFactory.zoomTo(map.zoom + 1), BaiduMap.REASON_GESTURE);
            return;
        }
        lastTapTime = time;
        lastTapX = x;
        lastTapY = y;
        BaiduMap.OnMapClickListener l = map.mapClickListener;
        if (l != null) l.onMapClick(point);
    }
}
