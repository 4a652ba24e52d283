/*
 * Holds one concurrent map from channel number to ChannelInfo for the current device and orders
 * those channels for paging. The getter hands out the map itself rather than a copy, so every
 * holder sees and changes the same entries. It also reports whether a context is in portrait.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.symetia.ceibaii.entity.ChannelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频预览工具: 当前设备各通道的预览状态(界面与预览碎片共用, 后台线程也会遍历)
 */
public class VideoUtils {
    private static final VideoUtils instance = new VideoUtils();
    private final Map<Integer, ChannelInfo> mVideoStatusMap = new ConcurrentHashMap<>();

    public static VideoUtils getInstance() {
        return instance;
    }

    /**
     * @return 通道号 -> 状态, 只含可用的通道
     */
    public Map<Integer, ChannelInfo> getVideoStatusMap() {
        return mVideoStatusMap;
    }

    /**
     * @return 按通道号排列的全部通道, 分页按此顺序
     */
    public List<ChannelInfo> getAllChannels(Map<Integer, ChannelInfo> videoStatusMap) {
        // The values are copied into a new list before sorting, so the sort never touches the live
        // map while other threads change it.
        List<ChannelInfo> list = new ArrayList<>(videoStatusMap.values());
        Collections.sort(list, (a, b) -> Integer.compare(a.getChannel(), b.getChannel()));
        return list;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
