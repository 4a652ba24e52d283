/*
 * Reports a video page turn with the layout type, the newly focused channel and the page number.
 */
package com.symetia.ceibaii.listener;

import com.symetia.ceibaii.common.VideoFrameType;

/**
 * 视频翻页: 新的焦点通道和页码
 */
public interface OnMyVideoPageChangeListener {
    void onMyVideoPageChange(VideoFrameType frameType, int channel, int page);
}
