// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Something added to a BaiduMap. A plain Overlay is a polyline; markers are the Marker subclass.
 * Drawn by zIndex, then order of adding; setToTop puts a marker above all.
 */
public class Overlay {
    final BaiduMap map;
    final int zIndex;
    final long seq;
    volatile long top;
    volatile boolean visible = true;
    private final PolylineOptions line;

    Overlay(BaiduMap map, OverlayOptions options, long seq) {
        this.map = map;
        this.zIndex = options.zIndex;
        this.seq = seq;
        this.line = options instanceof PolylineOptions ? (PolylineOptions) options : null;
    }

    public void remove() {
        map.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    void draw(Canvas canvas, Context context, Projection projection, Paint paint) {
        List<LatLng> points = line.points;
        if (points.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.color);
        paint.setStrokeWidth(line.width);
        canvas.drawPath(path, paint);
    }
}
