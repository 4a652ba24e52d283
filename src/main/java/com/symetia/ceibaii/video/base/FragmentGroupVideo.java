/*
 * One page of the tiled video view. It inflates the four-picture layout and passes its surfaces
 * and channel labels out through public getters. The arrays come from VideoPageFragment, which
 * sets their order and when they are null.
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
 * 平铺的一页: 2x2 的画面
 */
public class FragmentGroupVideo extends VideoPageFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_video, container, false);
    }

    public VideoSurfaceView[] getVideoSurfaceViews() {
        return getSurfaceViews();
    }

    public TextView[] getChannelNameTextViews() {
        return getChannelTextViews();
    }
}
