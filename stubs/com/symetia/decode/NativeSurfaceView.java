// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Video output surface. Decodes nothing; only tracks whether its surface exists. */
public class NativeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private volatile boolean surfaceValid;

    public NativeSurfaceView(Context context) {
        this(context, null, 0);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { surfaceValid = true; }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { surfaceValid = false; }

}
