/*
 * A pager adapter whose pages are ImageViews built beforehand and kept in a list for the adapter's
 * whole life. instantiateItem adds the list's view at that position to the container and returns
 * the same view as the page key. isViewFromObject therefore compares by identity, and destroyItem
 * only detaches the view, so it can be added again later.
 */
package com.symetia.ceibaii.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 图片翻页: 每页一张图
 */
public class SlipViewPageAdapter extends PagerAdapter {
    private final List<ImageView> mImageViews;

    public SlipViewPageAdapter(List<ImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mImageViews.get(position));
        return mImageViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
