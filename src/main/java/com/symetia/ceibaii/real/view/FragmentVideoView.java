/*
 * Drives a live video preview of a device's channels through the shared preview business object,
 * in either a paged tiled (group) layout or a one-channel-per-page (single) layout, and shows the
 * device's GPS position on a map. Surface-created events start playback: in group mode playback
 * starts only once the count of created surfaces reaches mRealShowChannelCount, while in single
 * mode each created surface starts its own channel. Stream work runs on background schedulers and
 * returns to the main thread, where completion counters decide when a batch has finished; focus
 * and audio are then reset and the open-state map is published to Constant. isOpenStreamTags
 * records per channel whether a stream is open, which decides between opening a new stream and
 * only moving an open one to another surface. Stream callbacks carry JSON whose PARAM gives the
 * frame size, used to set a per-channel aspect ratio.
 */
package com.symetia.ceibaii.real.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symetia.ceibaii.back.entity.BackCapture;
import com.symetia.ceibaii.back.entity.BackVideo;
import com.symetia.ceibaii.biz.IPreviewBiz;
import com.symetia.ceibaii.biz.PreviewBizImpl;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PowerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.video.base.FragmentGroupVideo;
import com.symetia.ceibaii.video.base.FragmentSingleVideo;
import com.symetia.ceibaii.video.base.VideoFragment;
import com.symetia.common.STEnumType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmapdemo.utils.StringUtil;
import com.symetia.rmmiddleware.RMNetSDK;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频主界面视频预览碎片
 */
public class FragmentVideoView extends VideoFragment implements STNetStreamCallback, RmMapView.onMapStatusChangeListener {

    /**
     * Every stream open, close, pause, restart, capture and voice call in this fragment goes
     * through this one shared instance.
     */
    private final IPreviewBiz mPreviewBiz = PreviewBizImpl.getInstance();

    // 订阅
    private Disposable singleVideoPlayTaskDisposable;
    /**
     * Each task disposes its previous subscription before storing a new one, so at most one run of
     * that task is live at a time; onDestroy disposes all four.
     */
    private Disposable onVideoFrameChangedListenerDisposable;
    private Disposable setFocusChannelDisposable;
    private Disposable groupVideoPlayDisposable;
    /**
     * Counts surface-created events in group mode, and returns to zero once it reaches
     * mRealShowChannelCount and group playback has started.
     */
    private int mCountChannels = 0;
    private final PowerUtils powerUtils = new PowerUtils();
    /**
     * Counts per-channel completions for both the open-all batch (refreshVideoUIState) and the
     * close-all batch; the batch is finished when it equals mRealShowChannelCount.
     */
    private int mDealChannelCounts = 0;
    private final Gson mGson = new Gson();
    /**
     * Collects the channels that the current close-all batch actually closed. It is filled from io
     * threads, hence the synchronized wrapper, and it is cleared at the start of each batch.
     */
    private final List<Integer> mChannelList = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void initViews() {
        super.initViews();
        init();
    }

    @Override
    public void mySurfaceCreated(MsgEvent.SurfaceCreated surfaceCreated) {
        final int channel = surfaceCreated.getChannel();
        // 平铺播放时所打开的视频都创建后，统一调用播放方法
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // Group playback waits for every shown surface, so a layout with 4 shown channels
            // starts playback on the fourth event only.
            mCountChannels++;
            if (mCountChannels != mRealShowChannelCount) {
                return;
            }
            // -1 tells startGroupVideoPlay to process every channel rather than one focus channel.
            startGroupVideoPlay(-1);
            mCountChannels = 0;
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(channel);
        }
    }

    /**
     * 设置焦点通道任务
     */
    private void setFocusChannelTask() {
        dispose(setFocusChannelDisposable);
        // Voice is closed for all channels off the main thread, and then setFocusChannel reopens
        // it only for the focus channel unless muted, so at most one channel is audible.
        setFocusChannelDisposable = Observable.create((ObservableEmitter<Integer> emitter) -> {
            mPreviewBiz.closeVoice();
            emitter.onNext(0);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> setFocusChannel(mFocusChannel));
    }

    /**
     * Replaces the selection state and channel list, then replays only focusChannel in group mode,
     * or loads that channel's page in single mode.
     */
    public void switchChannelPlay(int focusChannel, long channelsState, List<ChannelInfo> list) {
        this.mSelectChannels = channelsState;
        this.mChannelInfoList = list;

        if (mVideoFrameType == VideoFrameType.GROUP) {
            startGroupVideoPlay(focusChannel);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(focusChannel);
        }
    }

    /**
     * 视频控制面板点击控制全部通道的方法
     * @param selectChannels 选择打开的通道
     */
    public void controlAllVideo(long selectChannels) {
        this.mSelectChannels = selectChannels;

        // 最后选中通道为0，则关闭所有通道。
        if (0 == selectChannels) {
            closeAllVideoTask();
        } else {
            openAllChannelTask();
        }
    }

    /**
     * 打开所有视频任务
     */
    private void openAllChannelTask() {
        showLoad();
        mPreviewBiz.closeVoice();
        // Each channel gets its own subscription on a new thread, with no disposable kept. Every
        // success, including a -1 for a skipped channel, counts toward completion in
        // refreshVideoUIState.
        for (final Integer key : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            Observable.fromCallable(() -> getSurfaceAndOpenSingleChannel(key))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> refreshVideoUIState(),
                            e -> LogUtils.INSTANCE.e(TAG, "controlAllVideoTask err == " + e.getLocalizedMessage()));
        }
    }

    /**
     * 恢复当前界面视频状态保存
     */
    private void refreshVideoUIState() {
        // Focus and state are finalized once, after the count of completions equals the number of
        // shown channels.
        mDealChannelCounts++;
        if (mDealChannelCounts != mRealShowChannelCount) {
            return;
        }
        mDealChannelCounts = 0;
        resetFocusChannelAndSaveChannelState();
    }

    /**
     * 获取surfaceView
     * 前置条件为：传入的channel为打开的
     * @param channel 打开的通道
     * @return 返回
     */
    private int getSurfaceAndOpenSingleChannel(final int channel) {
        // A channel is only opened if it is visible, selected, on the current page and has a
        // cached surface; otherwise -1 is returned without touching the stream.
        if (!isVisible(channel)) {
            return -1;
        }
        if (!isSelected(channel)) {
            return -1;
        }
        //当前传入流通道所在页
        final int pagePos = (int) Math.floor(getChannelIndex(mChannelInfoList, channel) * 1.0f / mEachPageChannelNum);
        if (pagePos != mCurrentPosition) {
            return -1;
        }
        if (null != mNativeSurfaceViews.get(channel)) {
            return openSingleChannelVideo(channel, mNativeSurfaceViews.get(channel), getSTStreamType(mVideoFrameType));
        }
        return -1;
    }

    /**
     * 获取surfaceView播放
     * @param focusChannel 焦点通道
     */
    private void startGroupVideoPlay(final int focusChannel) {
        showLoad();
        dispose(groupVideoPlayDisposable);
        // Runs on io: with focusChannel -1 every channel in the status map is processed, otherwise
        // only the matching one. Voice is then closed, and focus is reset on the main thread.
        groupVideoPlayDisposable = Observable.fromCallable(() -> {
            // 只处理全部通道或指定的通道
            for (final Integer key : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
                if (-1 == focusChannel || key == focusChannel) {
                    getSurfaceAndOpenGroupChannel(key);
                }
            }
            mPreviewBiz.closeVoice();
            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> resetFocusChannelAndSaveChannelState());
    }

    /**
     * 重置窗口及焦点窗口后，保存通道打开状态
     */
    private void resetFocusChannelAndSaveChannelState() {
        // Focus is applied asynchronously, so the loading view is dismissed before voice and frame
        // colours are updated.
        setFocusChannelTask();

        // cache当前界面通道打开状态
        Constant.isOpenStreamTag = isOpenStreamTags;
        dismissLoad();
    }

    /**
     * 获取状态且未播放的surfaceView并打开视频
     * @param channel 打开的通道
     */
    private void getSurfaceAndOpenGroupChannel(int channel) {
        //当前传入流通道所在页
        final int pagePos = (int) Math.floor(getChannelIndex(mChannelInfoList, channel) * 1.0f / mEachPageChannelNum);
        if (mGroupViewPager == null) {
            return;
        }
        if (pagePos != mCurrentPosition) {
            return;
        }
        List<FragmentGroupVideo> fragmentGroupList = mGroupViewPager.getFragmentGroupList();
        if (fragmentGroupList == null || fragmentGroupList.isEmpty()) {
            return;
        }

        // The page position indexes the group fragment list, so pagePos must be within that list's
        // range.
        FragmentGroupVideo groupVideo = fragmentGroupList.get(pagePos);
        if (groupVideo == null) {
            return;
        }
        VideoSurfaceView[] videoSurfaceViews = groupVideo.getVideoSurfaceViews();
        TextView[] channelNameTextViews = groupVideo.getChannelNameTextViews();
        if (videoSurfaceViews == null || channelNameTextViews == null) {
            return;
        }

        LogUtils.INSTANCE.d(TAG, "groupVideoPlay is " + System.currentTimeMillis());

        // 统一保存当前页各通道的surfaceView
        for (int index = 0; index < mChannelInfoList.size(); index++) {
            if (mCurrentPosition == index / mEachPageChannelNum) {
                final int channelAlias = mChannelInfoList.get(index).getChannel();
                VideoSurfaceView surfaceView = videoSurfaceViews[getChannelIndex(mChannelInfoList, channelAlias) % mEachPageChannelNum];
                if (null != surfaceView) {
                    mNativeSurfaceViews.put(channelAlias, surfaceView);
                }
            }
        }

        resetChannelName();

        // Hidden or unselected channels have their stream closed and are marked not open, so a
        // later open goes through openStream again.
        if (!isVisible(channel)) {
            isOpenStreamTags.put(channel, false);
            mPreviewBiz.closeStream(channel);
            return;
        }
        if (!isSelected(channel)) {
            isOpenStreamTags.put(channel, false);
            mPreviewBiz.closeStream(channel);
            return;
        }
        // Opens the channel with the group stream type on the surface cached above.
        openSingleChannelVideo(channel, mNativeSurfaceViews.get(channel), getSTStreamType(VideoFrameType.GROUP));
        LogUtils.INSTANCE.d(TAG, "debug closeVoice channel is " + channel);
    }

    private void singleVideoPlay(int channel) {
        // 获取surface.
        int index = getChannelIndex(mChannelInfoList, channel);
        if (mSingleViewPager == null) {
            return;
        }
        List<FragmentSingleVideo> fragmentList = mSingleViewPager.getFragmentList();
        if (fragmentList == null || fragmentList.isEmpty()) {
            return;
        }

        FragmentSingleVideo singleVideo = fragmentList.get(index);
        if (singleVideo == null) {
            return;
        }
        VideoSurfaceView surfaceView = singleVideo.getVideoSurfaceView();
        TextView channelNameTextView = singleVideo.getChannelNameText();
        if (surfaceView == null || channelNameTextView == null) {
            return;
        }

        // Labels the page with the device name and a one-based channel number; for example,
        // channel 0 shows as "name - 1".
        String channelName = String.format("%s - %s", mAccount.getDevName(), channel + 1);
        channelNameTextView.setText(channelName);
        // 缓存通道对应的surfaceView
        mNativeSurfaceViews.put(channel, surfaceView);
        // 播放
        startSingleVideoPlay(channel, surfaceView);
    }

    /**
     * 打开单个通道视频视频(如单页播放，平铺播放)
     * @param channel 通道index
     * @param mySurfaceView native提供之surfaceView
     * @return retCode
     */
    private int openSingleChannelVideo(int channel, VideoSurfaceView mySurfaceView, STEnumType.STStreamType streamType) {
        int retCode;
        // If the channel is already open, only its surface is swapped. If it is marked closed or
        // has no entry, a new stream is opened and an open-video log is uploaded for that channel
        // alone.
        if (isOpenStreamTags.get(channel) != null) {
            if (isOpenStreamTags.get(channel)) {
                retCode = mPreviewBiz.changedSurface(channel, mySurfaceView, streamType);
            } else {
                LogUtils.INSTANCE.d(TAG, "openVideoByChannel open channel == " + channel);
                retCode = mPreviewBiz.openStream(channel, streamType, mySurfaceView);
                List<Integer> uploadChannelList = Collections.singletonList(channel);
                powerUtils.uploadVideoLog(true, uploadChannelList, mDeviceId);
            }
        } else {
            // 未记录打开状态时，直接open
            LogUtils.INSTANCE.d(TAG, "openVideoByChannel open channel == " + channel);
            retCode = mPreviewBiz.openStream(channel, streamType, mySurfaceView);
            List<Integer> uploadChannelList = Collections.singletonList(channel);
            powerUtils.uploadVideoLog(true, uploadChannelList, mDeviceId);
        }
        // The channel is marked open whatever retCode is, and its own voice is closed; voice for
        // the focus channel is restored later by setFocusChannel.
        isOpenStreamTags.put(channel, true);
        mPreviewBiz.closeVoice(channel);
        return retCode;
    }

    /**
     * 启动视频
     * @param channel 通道
     * @param surfaceView 视频管理
     */
    private void startSingleVideoPlay(final int channel, final VideoSurfaceView surfaceView) {
        // A visible, selected channel is opened on io, restarted with the current mute state and
        // has all voice closed, then focus is reset on the main thread. Any other channel is
        // closed and marked not open.
        if (isVisible(channel) && isSelected(channel)) {
            dispose(singleVideoPlayTaskDisposable);
            singleVideoPlayTaskDisposable = Observable.fromCallable(() -> {
                openSingleChannelVideo(channel, surfaceView, getSTStreamType(VideoFrameType.SINGLE));
                mPreviewBiz.restartVideo(channel, mIsMute);
                mPreviewBiz.closeVoice();
                return 0;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> resetFocusChannelAndSaveChannelState());
        } else {
            Observable.fromCallable(() -> mPreviewBiz.closeStream(channel))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        isOpenStreamTags.put(channel, false);
                        dismissLoad();
                    });
        }
    }

    @Override
    public void onMapStatusChange() {
        // Keeps the info window in step with the latest GPS data while the map is panned or zoomed
        // and the window is showing.
        if (null != mMapDetailWindow && mMapDetailWindow.isShowing()) {
            mMapDetailWindow.updateInfoWindow(mRmgpsData);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverGps(MsgEvent.GpsInfoByVideo gpsInfoByVideo) {
        // Keeps the latest GPS data, which is used again when the map becomes ready and when the
        // fragment is destroyed.
        mRmgpsData = gpsInfoByVideo.getRmgpsData();
        addMarkIconToMap(mRmgpsData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void autoClosePre(MsgEvent.AutoClosePreVideo autoCloseVideo) {
        // Clearing the selection makes the state match a close-all from the control panel.
        mSelectChannels = 0L;
        closeAllVideoTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags the base class that this fragment shows video.
        isHasVideo = true;
    }

    /**
     * 恢复视频
     */
    @Override
    public void onResume() {
        super.onResume();
        // The event bus and the stream message callback are registered only while resumed,
        // matching their removal in onPause.
        registerEventBus();
        RMNetSDK.registerStreamMsgCallback(this);
        // Only streams that are visible, selected and marked open are restarted, using the current
        // mute state.
        for (Integer integer : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            if (isVisible(integer)) {
                if (isSelected(integer)) {
                    if (isOpenStreamTags.get(integer) != null) {
                        if (isOpenStreamTags.get(integer)) {
                            mPreviewBiz.restartVideo(integer, mIsMute);
                        }
                    }
                }
            }
        }
    }

    /**
     * 暂停视频
     */
    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
        RMNetSDK.unregisterStreamMsgCallback(this);
        // 视频处理暂停
        for (Integer integer : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            if (isVisible(integer)) {
                if (isSelected(integer)) {
                    mPreviewBiz.pauseVideo(integer);
                }
            }
        }
    }

    /**
     * 控件初始化加载
     */
    private void init() {
        // The map is set up and the surface sized before the pager is added, because adding the
        // pager also triggers a focus reset.
        initMap();

        // 根据全屏或者视频切换，重置surface的大小
        setSurfaceSize(mMapLyt, Constant.isEnlargeMap);

        // A marker is placed at once only when a map exists and the map flag is set; otherwise it
        // waits for onMyMapReady or a GPS event.
        if (isExistMap){
            registerEventBus();
            if(isBaiduMap){
                addMarkIconToMap(mRmgpsData);
            }
        }
        addViewPagerFragment(isExistMap, Constant.isClickVideo, mAccount, mChannelInfoList);
    }


    @Override
    public void addViewPagerFragment(boolean isExistMap, boolean isClickVideo, Account mAccount, List<ChannelInfo> mChannelInfoList) {
        super.addViewPagerFragment(isExistMap, isClickVideo, mAccount, mChannelInfoList);
        // Reapplies focus and voice after the base class has built the pager pages.
        setFocusChannelTask();
    }


    /**
     * 创建实例
     * @param account 设备信息
     * @param channelByPage 分页显示数
     * @param list 数据源
     * @return fragment
     */
    public static FragmentVideoView getInstance(Account account, int channelByPage, List<ChannelInfo> list, boolean isMute) {
        // The argument keys must match those the base class reads; the list must be Serializable
        // at runtime because of the cast.
        FragmentVideoView videoFragment = new FragmentVideoView();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putInt("channelbypage", channelByPage);
        args.putSerializable("channelstatus", (Serializable) list);
        args.putBoolean("isMute", isMute);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType frameType, int focusChannel, int pagePos) {
        super.onMyVideoPageChange(frameType, focusChannel, pagePos);
        // On a page change, group mode plays every channel of the new page, while single mode
        // plays the focused channel's page and publishes it as the global focus.
        if (mVideoFrameType == VideoFrameType.GROUP) {
            startGroupVideoPlay(-1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            singleVideoPlay(focusChannel);
            Constant.focusChannel = focusChannel;
        }
    }

    /**
     * 暂停所有已打开的视频
     * @return Observable
     */
    private Observable<Integer> closeAllVideosObservable() {
        // The loading view is shown when the Observable is built, not when it is subscribed. Open
        // channels are only paused, and their open flags stay true.
        showLoad();
        return Observable.fromCallable(() -> {
            for (Integer integer : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
                if (isOpenStreamTags.get(integer) != null) {
                    if (isOpenStreamTags.get(integer)) {
                        mPreviewBiz.pauseVideo(integer);
                    }
                }
            }
            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onVideoFrameChangedListener(int position, VideoFrameType frameType) {
        Observable<Integer> observable = closeAllVideosObservable();
        if(observable == null){
            return;
        }
        dispose(onVideoFrameChangedListenerDisposable);
        // After pausing, the base layout switch runs on the main thread, and focus is reapplied
        // only when the focus channel equals the new position.
        onVideoFrameChangedListenerDisposable = observable.subscribe(integer -> {
            dismissLoad();
            FragmentVideoView.super.onVideoFrameChangedListener(position, frameType);
            if (mFocusChannel == position) {
                setFocusChannelTask();
            }
        });
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        super.onMyVideoSingleTap(channel);
        // A tap may change the focus channel, so frame colours and voice are refreshed.
        setFocusChannelTask();
    }

    /**
     * 视频截图
     * @return 截图结果
     */
    public BackCapture captureImage(String dir) {
        // 获取通道数量
        int channelCount = mAccount.getChannelCount();
        // Results are indexed by channel number from 0 to the channel count. Slots for hidden or
        // unselected channels, or for failed captures, stay null.
        BackCapture.PicInfo[] picInfos = new BackCapture.PicInfo[channelCount];
        for (int i = 0; i < channelCount; i++) {
            if (isVisible(i)) {
                if (isSelected(i)) {
                    BackCapture.PicInfo picInfo = mPreviewBiz.captureImage(i, dir);
                    if (picInfo != null) {
                        picInfos[i] = picInfo;
                    }
                }
            }
        }
        BackCapture backCapture = new BackCapture();
        backCapture.picInfos = picInfos;
        return backCapture;
    }

    /**
     * 设置视频焦点通道
     * @param channel 通道
     */
    public void setFocusChannel(int channel) {
        // The focus is stored in the account, in this field and in Constant. Voice follows the
        // focus only when not muted.
        mAccount.setCurChannel(channel);
        mFocusChannel = channel;
        int index = getChannelIndex(mChannelInfoList, mFocusChannel);
        Constant.focusChannel = mFocusChannel;
        if (!mIsMute) {
            mPreviewBiz.openVoice(mFocusChannel);
        }
        // 遍历当前页所有视频通道，除掉焦点，其余全部清除彩色边框
        for (int key : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            // Only channels on the current page get frame colours, using slot = list index modulo
            // the channels per page; for example, index 9 with 4 per page is page 2, slot 1.
            final int pagerPos = getChannelIndex(mChannelInfoList, key) / mEachPageChannelNum;
            if (this.mCurrentPosition != pagerPos) {
                continue;
            }
            // 通道等于焦点
            if (key == mFocusChannel) {
                setCheckedChannelFrameColor(index % mEachPageChannelNum);
            } else {
                restoreCheckedChannelFrameColor(getChannelIndex(mChannelInfoList, key) % mEachPageChannelNum);
            }
        }
    }

    /**
     * 添加marker到地图上
     */
    private void addMarkIconToMap(RMGPSData rmgpsData) {
        if (rmgpsData == null || rmgpsData.mRMGPSPoint == null || mBaseInfoMap == null) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, rmgpsData.toString());
        // Converts the point with mMapDealUtils.transBdGps; further down, the converted point
        // replaces the data's own point, so the passed object is changed in place.
        RMGPSPoint rmgpsPoint = mMapDealUtils.transBdGps(rmgpsData.mRMGPSPoint.latitude, rmgpsData.mRMGPSPoint.longitude);
        rmgpsData.mVehicleName = mDeviceName;
        // 设置车位标位
        int type = rmgpsData.isHasAlarm ? 2 : 1;
        View bitView = MapUtils.getMarkerView(mVideoActivity, rmgpsData.mVehicleName, rmgpsData.course, type);
        if (null == bitView) {
            LogUtils.INSTANCE.d(TAG, "bitView created null ");
            return;
        }
        rmgpsData.mRMGPSPoint = new RMGPSPoint(rmgpsPoint.latitude, rmgpsPoint.longitude);
        mBaseInfoMap.addMarkIconToMap(bitView, rmgpsData, true);
        // 添加监听
        mRmMapView.setOnMapStatusChangeListener(this);
        updateDetailPwn(rmgpsData);
        // Centres the map on the converted point at 7 levels below the map's maximum zoom.
        mBaseInfoMap.setMapCenter(rmgpsPoint.latitude, rmgpsPoint.longitude, mBaseInfoMap.getMaxZoomLevel() - 7.0F);
    }

    private void updateDetailPwn(RMGPSData rmgpsData) {
        // Without a detail window only the marker and map centre are updated.
        if (null == mMapDetailWindow) {
            return;
        }
        mMapDetailWindow.updateMapDetailView(rmgpsData);
        mMapDetailWindow.updateInfoWindow(rmgpsData);
    }


    /**
     * Muting closes voice on every channel, and unmuting opens it only on the focus channel.
     */
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        if (isMute) {
            mPreviewBiz.closeVoice();
        } else {
            mPreviewBiz.openVoice(mFocusChannel);
        }
    }

    /**
     * 关闭所有视频通道任务
     */
    public void closeAllVideoTask() {
        showLoad();
        mPreviewBiz.closeVoice();
        // The closed-channel list is cleared before the batch starts, so the log upload covers
        // only this batch.
        mChannelList.clear();
        LogUtils.INSTANCE.d(TAG, "closeAllVideoTask start");
        // One subscription per channel in the status map. Each completion, including channels that
        // were not open and return 0, counts toward the batch total.
        for (final Integer key : VideoUtils.getInstance().getVideoStatusMap().keySet()) {
            Observable.fromCallable(() -> {
                if (isOpenStreamTags.get(key) != null) {
                    if (isOpenStreamTags.get(key)) {
                        // 记住关闭的通道，用于上传关闭视频日志
                        mChannelList.add(key);
                        return mPreviewBiz.closeStream(key);
                    } else {
                        return 0;
                    }
                }
                return 0;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> closeAllVideoStateAndUploadCloseVideoLog(key));
        }
    }

    /**
     * 关闭所有视频之后需要定义的操作
     * @param channel 当前通道
     */
    private void closeAllVideoStateAndUploadCloseVideoLog(int channel) {
        // Marks the channel closed. Once completions reach mRealShowChannelCount, the counter is
        // reset, the close log is uploaded and completion is posted.
        isOpenStreamTags.put(channel, false);
        mDealChannelCounts++;
        if (mDealChannelCounts != mRealShowChannelCount) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "closeAllVideo completed...");
        mDealChannelCounts = 0;
        powerUtils.uploadVideoLog(false, mChannelList, mDeviceId);
        eventBusPost(new MsgEvent.videoControlCompleted());
        LogUtils.INSTANCE.d(TAG, "closeAllVideoTask end");
    }

    @Override
    public void onMyMapReady() {
        super.onMyMapReady();
        addMarkIconToMap(mRmgpsData);
    }


    @Override
    public void netstreamCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int channel, int rs) {
        // Callback payload bytes are decoded as UTF-8 JSON. Only the PARAM field is used, and
        // parse errors are logged and ignored.
        String json = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(json);
            LogUtils.INSTANCE.d(TAG, "netstreamCallback json = " + json);
            if (jsonObject.has("PARAM")) {
                changeVideoSize(jsonObject.getString("PARAM"));
            }
        } catch (JSONException | JsonSyntaxException e) {
            LogUtils.INSTANCE.e(TAG, "netstreamCallback err = " + e.getMessage());
        }
    }

    /**
     * 根据回调的视频宽高更改对应通道的显示比例
     * @param param param
     */
    private void changeVideoSize(String param) {
        // A zero width or height is ignored, which also keeps the division below from dividing by
        // zero.
        BackVideo backVideo = mGson.fromJson(param, BackVideo.class);
        if (null == backVideo || backVideo.width == 0 || backVideo.height == 0) {
            return;
        }
        // Width divided by height; for example, 1280 by 720 gives about 1.78, stored under the
        // channel's list index.
        float measureRatio = backVideo.width * 1.0f / backVideo.height;
        int index = getChannelIndex(mChannelInfoList, backVideo.channel);
        mVideoSizeMapOfChannel.put(index, measureRatio);
        // The ratio is always stored, but it is applied to the view at once only when the saved
        // video scale setting equals 3.
        if (SharedPreferencesUtil.getInstance().getVideoScale() == 3) {
            setMyChangeVideoSizeOfChannel(index, measureRatio);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending play, focus and layout tasks so their main-thread callbacks do not run
        // after destruction.
        dispose(singleVideoPlayTaskDisposable);
        dispose(onVideoFrameChangedListenerDisposable);
        dispose(setFocusChannelDisposable);
        dispose(groupVideoPlayDisposable);
        // Keeps the last GPS data in Constant and removes this vehicle's marker when the data has
        // a vehicle id.
        if (mRmgpsData != null && StringUtil.INSTANCE.isNotEmpty(mRmgpsData.mVehicleID)) {
            Constant.currentRmgpsData = mRmgpsData;
            mBaseInfoMap.removeVehicleFromMap(mRmgpsData.mVehicleID);
        }
    }

    /**
     * Called separately from onDestroy: it destroys the map view, recycles the preview business
     * object and clears the cached GPS data kept by onDestroy.
     */
    public void recycle() {
        if (null != mRmMapView) {
            mRmMapView.onDestroy();
        }
        mPreviewBiz.recycle();
        Constant.currentRmgpsData = null;
    }
}
