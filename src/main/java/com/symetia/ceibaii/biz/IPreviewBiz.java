/*
 * Preview operations on the already logged-in device: open a channel's stream, move it to another
 * surface or close it, switch sound, pause and resume, capture a still, and release.
 * PreviewBizImpl implements them on the shared mNetDevice, with channel numbers counted from 0.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.common.STEnumType;
import com.symetia.rmsurface.VideoSurfaceView;

/**
 * 实时预览业务: 已登录设备的码流、声音和抓图
 */
public interface IPreviewBiz extends IBaseBiz {
    int openStream(int channel, STEnumType.STStreamType streamType, VideoSurfaceView surfaceView);

    /** 已打开的码流换到新的画面上 */
    int changedSurface(int channel, VideoSurfaceView surfaceView, STEnumType.STStreamType streamType);

    int closeStream(int channel);

    void openVoice(int channel);

    void closeVoice(int channel);

    /** 关闭所有通道的声音 */
    void closeVoice();

    void pauseVideo(int channel);

    void restartVideo(int channel, boolean isMute);

    /** @return 抓到的图片, 失败为 null */
    BackCapture.PicInfo captureImage(int channel, String dir);

    /** 离开预览: 释放设备 */
    void recycle();
}
