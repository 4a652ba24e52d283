/*
 * Horizontal scroll view that moves by a fixed page width each time an arrow is pressed.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 通道选择条: 左右箭头每次翻一页
 */
public class ChannelHorizontalScrollView extends HorizontalScrollView {
    private int mPageWidth;

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pageWidth    一页的宽度
     * @param channelCount 通道数
     */
    public void setPagesScrollParms(int pageWidth, int channelCount) {
        // Only the width is kept; until it is set, a scroll moves by 0.
        mPageWidth = pageWidth;
    }

    /**
     * @param direction 1 向左翻, 2 向右翻
     */
    public void onScrollPages(int direction) {
        // Any direction other than 1 scrolls right.
        smoothScrollBy(direction == 1 ? -mPageWidth : mPageWidth, 0);
    }
}
