// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

/** toString is Object's, so it identifies the marker (the app matches markers by it). */
public final class Marker extends Overlay {
    /** Markers with a smaller (or no) icon are hit within this many pixels of the icon's centre. */
    private static final int MIN_HALF_HIT = 24;
    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private volatile String title;
    private final float anchorX, anchorY;

    Marker(BaiduMap map, MarkerOptions options, long seq) {
        super(map, options, seq);
        position = options.position;
        icon = options.icon;
        anchorX = options.anchorX;
        anchorY = options.anchorY;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.changed();
    }

    public void setToTop() {
        top = map.nextSeq();
        map.changed();
    }

    private Bitmap bitmap(Context context) {
        BitmapDescriptor d = icon;
        Bitmap b = d == null ? null : d.bitmap(context);
        return b == null || b.isRecycled() ? null : b;
    }

    /** The icon's screen box (empty at the position when there is no icon). */
    private Rect iconRect(Context context, Projection projection) {
        Bitmap b = bitmap(context);
        int w = b == null ? 0 : b.getWidth(), h = b == null ? 0 : b.getHeight();
        Point p = projection.toScreenLocation(position);
        int left = Math.round(p.x - anchorX * w), top = Math.round(p.y - anchorY * h);
        return new Rect(left, top, left + w, top + h);
    }

    /** Inclusive of the edges, so the position itself always hits; grown to the minimum box if smaller. */
    boolean hit(Context context, Projection projection, int x, int y) {
        if (position == null) return false;
        Rect r = iconRect(context, projection);
        r.inset(Math.min(0, r.width() / 2 - MIN_HALF_HIT), Math.min(0, r.height() / 2 - MIN_HALF_HIT));
        return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
    }

    @Override
    void draw(Canvas canvas, Context context, Projection projection, Paint paint) {
        Bitmap b = bitmap(context);
        if (b == null || position == null) return;
        Rect r = iconRect(context, projection);
        canvas.drawBitmap(b, r.left, r.top, paint);
    }
}
