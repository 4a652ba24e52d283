/*
 * One page of the single-channel video view, which inflates its layout and exposes the first
 * surface and the first label held by VideoPageFragment.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symetia.ceibaii.R;
import com.symetia.rmsurface.VideoSurfaceView;

/**
 * 单路的一页: 一个画面
 */
public class FragmentSingleVideo extends VideoPageFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_video, container, false);
    }

    public VideoSurfaceView getVideoSurfaceView() {
        VideoSurfaceView[] surfaceViews = getSurfaceViews();
        // A null array is passed on as null; otherwise index 0 is this page's only picture.
        return surfaceViews == null ? null : surfaceViews[0];
    }

    public TextView getChannelNameText() {
        TextView[] textViews = getChannelTextViews();
        // Same rule as for the surface.
        return textViews == null ? null : textViews[0];
    }
}
