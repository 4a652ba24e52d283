/*
 * Called when a channel's video switches between the tiled and single layouts.
 */
package com.symetia.ceibaii.listener;

import com.symetia.ceibaii.common.VideoFrameType;

/**
 * 平铺/单路切换: 双击的通道和新的画面布局
 */
public interface OnVideoFrameChangedListener {
    void onVideoFrameChangedListener(int channel, VideoFrameType frameType);
}
