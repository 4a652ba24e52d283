/*
 * ViewPager that keeps its own list of page fragments and builds a FragmentStatePagerAdapter over
 * that list each time the list is replaced. The adapter's getItem returns the stored instances, so
 * callers reach the same fragments through getFragmentList.
 */
package com.symetia.ceibaii.video.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频分页: 每页一个视频页碎片 (后台线程也读这些页)
 */
public class VideoViewPager<T extends Fragment> extends ViewPager {
    /**
     * Copy-on-write, so other threads can iterate the list while setFragmentList swaps its
     * contents.
     */
    private final List<T> mFragmentList = new CopyOnWriteArrayList<>();

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 换成这些页; 空列表时清空
     */
    public void setFragmentList(FragmentManager fragmentManager, List<T> fragmentList) {
        mFragmentList.clear();
        mFragmentList.addAll(fragmentList);
        // A null adapter for an empty list leaves the pager with no pages.
        setAdapter(fragmentList.isEmpty() ? null : new FragmentStatePagerAdapter(fragmentManager) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
    }

    public List<T> getFragmentList() {
        return mFragmentList;
    }
}
