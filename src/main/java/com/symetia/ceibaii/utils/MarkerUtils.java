/*
 * Singleton that shows the capture-result dialog for a saved picture on the given activity.
 */
package com.symetia.ceibaii.utils;

import androidx.fragment.app.FragmentActivity;

import com.symetia.ceibaii.view.CaptureSaveDialogFragment;

/**
 * 地图上车辆的弹窗
 */
public class MarkerUtils {
    private static final MarkerUtils instance = new MarkerUtils();

    public static MarkerUtils getInstance() {
        return instance;
    }

    /**
     * 抓拍结果窗: the picture at imgPath, kept (media store) or deleted
     */
    public void popCaptureSaveWindow(FragmentActivity activity, String imgPath, String carLicense) {
        // Each call shows a new dialog under this tag, even if one is already open.
        new CaptureSaveDialogFragment(imgPath, carLicense).show(activity.getSupportFragmentManager(), "CaptureSaveDialogFragment");
    }
}
