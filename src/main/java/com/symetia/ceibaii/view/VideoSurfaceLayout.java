/*
 * Holds exactly one VideoSurfaceView, made in the constructor and added so it fills the whole
 * layout; setChannel only forwards the channel to it.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.symetia.rmsurface.VideoSurfaceView;

/**
 * VideoLayout 的一格: 一个通道的视频画面
 */
public class VideoSurfaceLayout extends RelativeLayout {
    private final VideoSurfaceView mVideoSurfaceView;

    public VideoSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoSurfaceView = new VideoSurfaceView(context);
        addView(mVideoSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The field is final and set once, so callers always get the same view instance.
     */
    public VideoSurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public void setChannel(int channel) {
        mVideoSurfaceView.setChannel(channel);
    }
}
