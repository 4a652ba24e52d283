/*
 * An indicator receives the pager to track and, as that pager's page-change listener, each of its
 * page changes.
 */
package com.symetia.ceibaii.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * 视频分页的指示圆点: 收到当前显示的分页控件及其翻页事件
 */
public interface IndicatorViewPager extends ViewPager.OnPageChangeListener {
    void setIndicatorViewPager(ViewPager viewPager);
}
