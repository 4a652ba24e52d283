// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.function.Consumer;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    /** Null for a null bitmap. The pixels are copied, so a reused drawing cache can change later. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(bitmap.copy(config, false), 0);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    /**
     * Draws the view into a new bitmap at once, so the view may be reused afterwards. A detached view
     * is first measured at its content size and laid out; an attached one keeps its current size.
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) return null;
        if (view.getParent() == null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return new BitmapDescriptor(render(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), view::draw), 0);
    }

    static Bitmap render(int width, int height, Consumer<Canvas> painter) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        painter.accept(new Canvas(bitmap));
        return bitmap;
    }
}
