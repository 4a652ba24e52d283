// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** An icon: a Bitmap, or a drawable resource decoded on first use with the MapView's context. */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;
    private boolean recycled;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** Null once recycled or when the resource cannot be loaded. */
    synchronized Bitmap bitmap(Context context) {
        if (bitmap == null && resId != 0 && !recycled) {
            try {
                Drawable d = context.getDrawable(resId);
                bitmap = BitmapDescriptorFactory.render(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), c -> {
                    d.setBounds(0, 0, c.getWidth(), c.getHeight());
                    d.draw(c);
                });
            } catch (RuntimeException e) { // unknown resource: stays without a bitmap
                recycled = true;
            }
        }
        return bitmap;
    }

    public synchronized void recycle() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
        recycled = true;
    }
}
