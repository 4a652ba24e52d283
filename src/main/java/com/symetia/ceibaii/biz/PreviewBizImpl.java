/*
 * Implements IPreviewBiz as a single instance that forwards each call to the shared mNetDevice.
 * Sound is switched per channel. Pausing a channel only mutes it, and resuming brings back sound
 * only for the focus channel when sound is not muted. captureImage builds a timestamped path and
 * returns a PicInfo only when the snapshot succeeds. recycle logs the device out through
 * LoginBizImpl.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.common.Constant;
import com.symetia.common.STEnumType;
import com.symetia.rmsurface.VideoSurfaceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 实时预览业务, 在设备连接 mNetDevice 上
 */
public class PreviewBizImpl extends BaseBiz implements IPreviewBiz {
    private static final PreviewBizImpl instance = new PreviewBizImpl();

    private PreviewBizImpl() {
    }

    public static PreviewBizImpl getInstance() {
        return instance;
    }

    @Override
    public int openStream(int channel, STEnumType.STStreamType streamType, VideoSurfaceView surfaceView) {
        return mNetDevice.openStream(channel, surfaceView, streamType);
    }

    @Override
    public int changedSurface(int channel, VideoSurfaceView surfaceView, STEnumType.STStreamType streamType) {
        // The stream is closed and reopened on the new surface; the result is that of the reopen.
        mNetDevice.closeStream(channel);
        return mNetDevice.openStream(channel, surfaceView, streamType);
    }

    @Override
    public int closeStream(int channel) {
        return mNetDevice.closeStream(channel);
    }

    @Override
    public void openVoice(int channel) {
        mNetDevice.setVoice(channel, true);
    }

    @Override
    public void closeVoice(int channel) {
        mNetDevice.setVoice(channel, false);
    }

    @Override
    public void closeVoice() {
        // Mutes each channel the device reports as open.
        for (int channel : mNetDevice.getOpenChannels()) {
            closeVoice(channel);
        }
    }

    /**
     * 暂停的画面不出声
     */
    @Override
    public void pauseVideo(int channel) {
        closeVoice(channel);
    }

    /**
     * 恢复画面; 只有焦点通道在未静音时恢复声音
     */
    @Override
    public void restartVideo(int channel, boolean isMute) {
        // For example, with focus channel 2: resuming channel 2 unmuted restores its sound, while
        // resuming channel 3 leaves it silent.
        if (!isMute && channel == Constant.focusChannel) {
            openVoice(channel);
        }
    }

    /**
     * 图片为 dir/yyyyMMddHHmmss_通道(1起).bmp
     */
    @Override
    public BackCapture.PicInfo captureImage(int channel, String dir) {
        // dir is joined with no separator, so it must end in one. Channel 0 gives a name ending
        // "_1.bmp".
        String path = dir + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + "_" + (channel + 1) + ".bmp";
        // A PicInfo is returned only when the snapshot's error is 0; otherwise the result is null.
        return mNetDevice.netSnapShot(channel, path).getError() == 0 ? new BackCapture.PicInfo(path) : null;
    }

    @Override
    public void recycle() {
        // The null callback means no message callback is unregistered.
        LoginBizImpl.getInstance().logout(null);
    }
}
