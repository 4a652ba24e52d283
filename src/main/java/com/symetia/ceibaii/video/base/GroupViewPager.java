/*
 * Pager for tiled video pages, typing VideoViewPager to FragmentGroupVideo so that
 * getFragmentGroupList returns those pages.
 */
package com.symetia.ceibaii.video.base;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 平铺的分页
 */
public class GroupViewPager extends VideoViewPager<FragmentGroupVideo> {

    public GroupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<FragmentGroupVideo> getFragmentGroupList() {
        return getFragmentList();
    }
}
