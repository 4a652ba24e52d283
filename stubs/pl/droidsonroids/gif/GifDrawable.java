/*
 * Stand-in for android-gif-drawable's GifDrawable: the served library decodes GIFs in a native
 * library that cannot load on the JVM. It shows the resource's first frame, still.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
