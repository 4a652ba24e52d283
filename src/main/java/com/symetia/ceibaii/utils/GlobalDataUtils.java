/*
 * Process-wide store for live-video state. The current channel and the previewed device are kept
 * in this singleton; focus channel, open-stream map and map-enlarge flag are written straight to
 * static fields of Constant.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.common.Constant;

import java.util.Map;

/**
 * 视频界面的全局数据: 焦点、码流打开状态和地图放大记在 Constant, 预览碎片从那里读
 */
public class GlobalDataUtils {
    /** 底部栏高度的一半 */
    public static int sBottomHeight;
    /** 竖屏时视频区域的高度, 0 为尚未测量 */
    public static int sSurfacePortraitHeight;
    private static final GlobalDataUtils instance = new GlobalDataUtils();
    /**
     * Kept only here, unlike the focus channel, which goes to Constant.
     */
    private int mCurrentChannel;
    private String mDeviceId;

    public static GlobalDataUtils getInstance() {
        return instance;
    }

    public int getCurrentChannel() {
        return mCurrentChannel;
    }

    public void setCurrentChannel(int channel) {
        mCurrentChannel = channel;
    }

    public void setFocusChannel(int channel) {
        Constant.focusChannel = channel;
    }

    /**
     * The map object itself is stored, so later changes the caller makes to it are visible through
     * Constant.
     */
    public void setIsOpenStreamTag(Map<Integer, Boolean> isOpenStreamTag) {
        Constant.isOpenStreamTag = isOpenStreamTag;
    }

    public boolean isEnlargeMap() {
        return Constant.isEnlargeMap;
    }

    public void setEnlargeMap(boolean enlargeMap) {
        Constant.isEnlargeMap = enlargeMap;
    }

    /**
     * @return 正在预览的设备, 它的GPS发给小地图
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        // MainActivity compares every device message's id with this value.
        mDeviceId = deviceId;
    }
}
