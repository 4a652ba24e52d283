/*
 * Base fragment for live video preview. It pages a device's visible channels either tiled, several
 * per page, or one per page. It also keeps a focus channel, an aspect ratio per channel and an
 * optional mini map. onCreate reads the account, the channel list and the page size from its
 * arguments, and addViewPagerFragment then builds page fragments into one of two pagers and shows
 * only the pager for the current frame type. Taps and swipes come back through the listener
 * methods, which update mFocusChannel and mCurrentPosition, rebuild the pages when the layout
 * flips and forward the change outward. Subclasses open and close streams and report back through
 * the EventBus subscribers here.
 */
package com.symetia.ceibaii.video.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.base.BaseFragment;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.MapDealUtils;
import com.symetia.ceibaii.utils.MapManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.view.MapDetailWindow;
import com.symetia.common.STEnumType;
import com.symetia.rmmapdemo.api.AbstractBaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmsurface.RmSurfaceView;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览碎片基类: 平铺(每页 mEachPageChannelNum 路)与单路两种分页, 焦点通道的边框, 画面比例,
 * 小地图, 双击切换平铺/单路, 单击选焦点. 打开和关闭码流由子类做.
 */
public abstract class VideoFragment extends BaseFragment implements VideoSurfaceView.OnMyVideoDoubleTapListener,
        VideoSurfaceView.OnMyVideoSingleTapListener, OnVideoFrameChangedListener, OnMyVideoPageChangeListener {

    /**
     * Uses the runtime subclass name, so log tags name the concrete fragment.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Account mAccount;
    /** 按通道号排列的可见通道, 分页顺序 */
    protected List<ChannelInfo> mChannelInfoList;
    /**
     * Tiles per page in tiled mode, and also the divisor that splits a list position into page and
     * slot.
     */
    protected int mEachPageChannelNum;
    protected boolean mIsMute;
    /**
     * Bit mask of selected channels: bit n set means channel n is selected, as tested by
     * isSelected.
     */
    protected long mSelectChannels;
    /** 显示的通道数 (可见通道) */
    protected int mRealShowChannelCount;
    /**
     * Holds a channel number, not a list position; addViewPagerFragment opens on the page that
     * holds this channel.
     */
    protected int mFocusChannel;
    /** 当前页 */
    protected int mCurrentPosition;
    /**
     * Chooses which pager is visible, which page list getTile reads and how a list position splits
     * into page and slot.
     */
    protected VideoFrameType mVideoFrameType;
    protected String mDeviceId;
    protected String mDeviceName;
    /**
     * Set in onCreate only when a page holds three channels; addViewPagerFragment shows the map
     * layout only when this is set and the layout is tiled.
     */
    protected boolean isExistMap;
    protected boolean isBaiduMap = Constant.isThisBaiduMap;
    /** 子类有视频画面 */
    protected boolean isHasVideo;
    /** 通道号 -> 当前页上它的画面 */
    protected final Map<Integer, VideoSurfaceView> mNativeSurfaceViews = new ConcurrentHashMap<>();
    /** 通道号 -> 码流是否已打开; 重建碎片时沿用 Constant 里的 */
    protected Map<Integer, Boolean> isOpenStreamTags;
    /** 列表位置 -> 码流的宽高比 */
    protected final Map<Integer, Float> mVideoSizeMapOfChannel = new ConcurrentHashMap<>();
    protected GroupViewPager mGroupViewPager;
    protected VideoViewPager<FragmentSingleVideo> mSingleViewPager;
    protected View mMapLyt;
    protected RmMapView mRmMapView;
    protected AbstractBaseInfoMap mBaseInfoMap;
    protected final MapDealUtils mMapDealUtils = new MapDealUtils();
    protected MapDetailWindow mMapDetailWindow;
    protected RMGPSData mRmgpsData = Constant.currentRmgpsData;
    protected VideoActivity mVideoActivity;
    /**
     * Index of the aspect option, read from saved preferences at first and replaced by each
     * onMyChangeVideoSize call, so applyVideoScale can reapply it to newly built pages.
     */
    private int mVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
    /**
     * Set by the two-argument close and control calls before the subclass starts work, so
     * videoControlCompleted knows whether to post CloseAllVideoCompleted.
     */
    private boolean isExit;
    private OnVideoFrameChangedListener mOnVideoFrameChangedListener;
    private OnMyVideoPageChangeListener mOnVideoPageChangeListener;
    private IndicatorViewPager mIndicatorViewPager;

    /**
     * Shared by both pagers; it turns the selected page into the first channel shown on it.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // In tiled mode the first list position on page p is p times the page size, e.g. page
            // 2 with 4 per page is position 8; in single mode the page and the position match.
            int index = mVideoFrameType == VideoFrameType.GROUP ? position * mEachPageChannelNum : position;
            onMyVideoPageChange(mVideoFrameType, mChannelInfoList.get(index).getChannel(), position);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments.
        Bundle args = requireArguments();
        mAccount = args.getParcelable("account");
        mEachPageChannelNum = args.getInt("channelbypage");
        mChannelInfoList = (List<ChannelInfo>) args.getSerializable("channelstatus");
        mIsMute = args.getBoolean("isMute");
        mSelectChannels = mAccount.getSelectedChannels();
        mRealShowChannelCount = mAccount.getRealChannelCount();
        // The account's frame type is used as an ordinal of VideoFrameType.
        mVideoFrameType = VideoFrameType.values()[mAccount.getFrameType()];
        mDeviceName = mAccount.getDevName();
        mDeviceId = GlobalDataUtils.getInstance().getDeviceId();
        isExistMap = mEachPageChannelNum == 3;
        // The map from Constant is used as it is, not copied, so flags written here also show up
        // in Constant.isOpenStreamTag.
        isOpenStreamTags = Constant.isOpenStreamTag != null ? Constant.isOpenStreamTag : new ConcurrentHashMap<>();
        // 当前通道不可见时焦点给第一个通道
        mFocusChannel = mAccount.getCurChannel();
        // With an empty list the account's channel stays as focus even though no page will hold
        // it.
        if (getChannelIndex(mChannelInfoList, mFocusChannel) < 0 && !mChannelInfoList.isEmpty()) {
            mFocusChannel = mChannelInfoList.get(0).getChannel();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_video;
    }

    @Override
    public void initViews() {
        mGroupViewPager = mBaseView.findViewById(R.id.video_group_pager);
        mSingleViewPager = mBaseView.findViewById(R.id.video_single_pager);
        mMapLyt = mBaseView.findViewById(R.id.video_map_layout);
    }

    /**
     * 翻页时换焦点通道, 指示圆点跟着翻
     */
    @Override
    public void doBusiness() {
        // Both pagers get the listeners up front, because which one is visible changes with every
        // frame-type switch.
        for (ViewPager pager : new ViewPager[]{mGroupViewPager, mSingleViewPager}) {
            pager.addOnPageChangeListener(mOnPageChangeListener);
            // The indicator is attached here only if setIndicatorViewPager ran before this call;
            // otherwise it never follows page changes.
            if (mIndicatorViewPager != null) {
                pager.addOnPageChangeListener(mIndicatorViewPager);
            }
        }
    }

    /**
     * 小地图 (有地图布局时显示)
     */
    protected void initMap() {
        // onResume and onPause call into mRmMapView, so this must have run before the fragment
        // resumes.
        mRmMapView = new MapManager().getRmMapView(requireActivity());
        ((ViewGroup) mMapLyt).addView(mRmMapView);
        mRmMapView.onCreate(null);
        mBaseInfoMap = mRmMapView.getBaseInfoMapUtil();
        mMapDetailWindow = new MapDetailWindow(requireContext(), mBaseInfoMap);
        // A marker tap first refills the info window text and then shows it at that vehicle's
        // point.
        mRmMapView.setOnMyMarkerClickListener(rmgpsData -> {
            mMapDetailWindow.updateMapDetailView(rmgpsData);
            mMapDetailWindow.updateInfoWindow(rmgpsData);
        });
        // Any touch on the map hides the info window.
        mRmMapView.setOnMyMapTouchListener(mMapDetailWindow::dismiss);
        // Posted to the map view's queue, so onMyMapReady runs only after the view has been added
        // above.
        mRmMapView.post(this::onMyMapReady);
    }

    /**
     * 地图已布局: 小地图不要缩放按钮
     */
    public void onMyMapReady() {
        mBaseInfoMap.showZoomControls(false);
    }

    /**
     * 地图占视频区右下的四分之一, 放大时占满
     */
    protected void setSurfaceSize(View view, boolean isEnlarge) {
        // The view must sit in a ConstraintLayout; the cast fails for any other layout params.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // Half the width by half the height gives a quarter of the parent; 1.0 fills it.
        params.matchConstraintPercentWidth = isEnlarge ? 1.0f : 0.5f;
        params.matchConstraintPercentHeight = isEnlarge ? 1.0f : 0.5f;
        view.setLayoutParams(params);
    }

    /**
     * 按画面布局建分页: 平铺每页 mEachPageChannelNum 路, 单路每页一路; 翻到焦点通道所在页
     */
    public void addViewPagerFragment(boolean isExistMap, boolean isClickVideo, Account account, List<ChannelInfo> channelInfoList) {
        // The layout comes from mVideoFrameType, not from the account passed in.
        boolean isGroup = mVideoFrameType == VideoFrameType.GROUP;
        int eachPage = isGroup ? mEachPageChannelNum : 1;
        // Example: a focus at list position 5 with 4 per page opens page 1; a focus missing from
        // the list gives -1, which is clamped to page 0.
        mCurrentPosition = Math.max(getChannelIndex(channelInfoList, mFocusChannel), 0) / eachPage;
        // The stored views belong to the pages being replaced, so the channel-to-view map is
        // emptied.
        mNativeSurfaceViews.clear();
        // The map appears only when it is asked for and the layout is tiled.
        mMapLyt.setVisibility(isExistMap && isGroup ? View.VISIBLE : View.GONE);

        List<FragmentGroupVideo> groupList = new ArrayList<>();
        List<FragmentSingleVideo> singleList = new ArrayList<>();
        // Pages are cut in list order: with 10 channels and 4 per page they hold 4, 4 and 2
        // channels, and the last page hides its unused tiles.
        for (int start = 0; start < channelInfoList.size(); start += eachPage) {
            int[] channels = new int[Math.min(eachPage, channelInfoList.size() - start)];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = channelInfoList.get(start + i).getChannel();
            }
            if (isGroup) {
                groupList.add(VideoPageFragment.newInstance(new FragmentGroupVideo(), channels, isClickVideo));
            } else {
                singleList.add(VideoPageFragment.newInstance(new FragmentSingleVideo(), channels, isClickVideo));
            }
        }
        // Both pagers are reset each time; the pager for the other mode gets an empty list and so
        // loses its adapter.
        mGroupViewPager.setFragmentList(getChildFragmentManager(), groupList);
        mSingleViewPager.setFragmentList(getChildFragmentManager(), singleList);
        // 平铺的各页都建好, 所有画面的 surface 才都会创建
        mGroupViewPager.setOffscreenPageLimit(Math.max(groupList.size(), 1));
        ViewPager pager = isGroup ? mGroupViewPager : mSingleViewPager;
        mGroupViewPager.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        mSingleViewPager.setVisibility(isGroup ? View.GONE : View.VISIBLE);
        // Without smooth scrolling the pager jumps straight to the page that holds the focus.
        pager.setCurrentItem(mCurrentPosition, false);
        // The indicator is rebound to whichever pager is now visible.
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(pager);
        }
    }

    /**
     * 子类在画面建好后播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mySurfaceCreated(MsgEvent.SurfaceCreated surfaceCreated) {
    }

    /**
     * 关闭全部通道完成; 为退出而关闭时通知界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoControlCompleted(MsgEvent.videoControlCompleted completed) {
        // The loading dialog is closed on every completion, whether or not the fragment is
        // exiting.
        dismissLoad();
        // isExit keeps its last value, so it reflects the most recent close or control request.
        if (isExit) {
            eventBusPost(new MsgEvent.CloseAllVideoCompleted());
        }
    }

    /**
     * @param isExit 关闭完成后退出界面
     */
    public void closeAllVideoTask(boolean isExit) {
        // The flag is set before the subclass starts closing, because completion only arrives
        // later as an event.
        this.isExit = isExit;
        closeAllVideoTask();
    }

    public abstract void closeAllVideoTask();

    public void controlAllVideo(long selectChannels, boolean isExit) {
        // Same order as closeAllVideoTask: the exit flag is set before the subclass acts on the
        // selected-channel mask.
        this.isExit = isExit;
        controlAllVideo(selectChannels);
    }

    public abstract void controlAllVideo(long selectChannels);

    /**
     * 双击: 平铺与单路互换
     */
    @Override
    public void onMyVideoDoubleTap(int channel) {
        // Tiled becomes single and single becomes tiled, and the tapped channel becomes the focus
        // of the rebuilt pages.
        onVideoFrameChangedListener(channel, mVideoFrameType == VideoFrameType.GROUP ? VideoFrameType.SINGLE : VideoFrameType.GROUP);
    }

    @Override
    public void onVideoFrameChangedListener(int channel, VideoFrameType frameType) {
        // Frame type and focus are stored before the rebuild, because addViewPagerFragment reads
        // both to pick the pager and the opening page.
        mVideoFrameType = frameType;
        mFocusChannel = channel;
        // Whether tiles react to taps comes from Constant.isClickVideo at the moment of the
        // switch.
        addViewPagerFragment(isExistMap, Constant.isClickVideo, mAccount, mChannelInfoList);
        // The outer listener hears of the change only after the pages have been rebuilt.
        if (mOnVideoFrameChangedListener != null) {
            mOnVideoFrameChangedListener.onVideoFrameChangedListener(channel, frameType);
        }
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType frameType, int channel, int page) {
        // Called from the pager listener with the page index and the first channel on that page.
        mCurrentPosition = page;
        mFocusChannel = channel;
        if (mOnVideoPageChangeListener != null) {
            mOnVideoPageChangeListener.onMyVideoPageChange(frameType, channel, page);
        }
    }

    /**
     * 单击: 该通道成为焦点
     */
    @Override
    public void onMyVideoSingleTap(int channel) {
        // No border is drawn here; the activity, if one is set, is told of the tap.
        mFocusChannel = channel;
        if (mVideoActivity != null) {
            mVideoActivity.onMyVideoSingleTap(channel);
        }
    }

    /**
     * 画面比例: 0 铺满, 1 16:9, 2 4:3, 3 码流的宽高比
     *
     * @param index 列表位置, -1 为全部通道
     * @param ratio 大于0时直接用这个宽高比
     */
    public void onMyChangeVideoSize(int index, int scale, float ratio) {
        // Stored first, so pages built later reuse this option through applyVideoScale.
        mVideoScale = scale;
        for (int i = 0; i < mChannelInfoList.size(); i++) {
            // An index of -1 covers every list position; any other value limits the loop to that
            // one position, and a value outside the list changes nothing.
            if (index != -1 && index != i) {
                continue;
            }
            Float measured = mVideoSizeMapOfChannel.get(i);
            // Order of choice: a ratio above 0 passed in, then 16:9 or 4:3, then the measured
            // ratio for option 3. Anything else, including option 3 with no measurement yet, gives
            // 0, which is fill. Example: scale 2 gives 4/3, about 1.33.
            float r = ratio > 0 ? ratio : scale == 1 ? 16.0f / 9 : scale == 2 ? 4.0f / 3 : scale == 3 && measured != null ? measured : 0;
            setMyChangeVideoSizeOfChannel(i, r);
        }
    }

    /** 新建的画面用当前的比例 */
    void applyVideoScale() {
        onMyChangeVideoSize(-1, mVideoScale, 0.0f);
    }

    /**
     * 可在后台线程调用
     *
     * @param ratio 宽高比, 0 为铺满
     */
    protected void setMyChangeVideoSizeOfChannel(int index, float ratio) {
        boolean isGroup = mVideoFrameType == VideoFrameType.GROUP;
        // Tiled: list position 6 with 4 per page is page 1, slot 2. Single: the position is the
        // page and the slot is 0.
        RmSurfaceView tile = getTile(isGroup ? index / mEachPageChannelNum : index, isGroup ? index % mEachPageChannelNum : 0);
        if (tile != null) {
            // Posting to the tile moves the change onto its UI thread; a ratio of 0 or below is
            // passed as an empty string.
            tile.post(() -> tile.setSurfaceDimensionRatio(ratio > 0 ? String.valueOf(ratio) : ""));
        }
    }

    /** 当前页第 slot 个画面加焦点边框 */
    protected void setCheckedChannelFrameColor(int slot) {
        // The slot is counted within mCurrentPosition, so the current page must already be updated
        // when this is called.
        RmSurfaceView tile = getTile(mCurrentPosition, slot);
        if (tile != null) {
            tile.setCheckedChannelFrameColor(R.drawable.video_frame_checked);
        }
    }

    /**
     * Counterpart of setCheckedChannelFrameColor for the same slot on the current page.
     */
    protected void restoreCheckedChannelFrameColor(int slot) {
        RmSurfaceView tile = getTile(mCurrentPosition, slot);
        if (tile != null) {
            tile.restoreCheckedChannelFrameColor(R.drawable.video_frame_normal);
        }
    }

    /**
     * 平铺当前页各画面显示 "设备名 - 通道号(1起)"; 可在后台线程调用
     */
    protected void resetChannelName() {
        for (int slot = 0; slot < mEachPageChannelNum; slot++) {
            // Example: page 1 with 4 per page covers positions 4 to 7, and positions past the end
            // of the list are skipped.
            int index = mCurrentPosition * mEachPageChannelNum + slot;
            RmSurfaceView tile = getTile(mCurrentPosition, slot);
            if (tile != null && index < mChannelInfoList.size()) {
                // Channel numbers start at 0 and are shown from 1, so channel 0 of a device named
                // Cam reads "Cam - 1".
                String name = String.format("%s - %s", mDeviceName, mChannelInfoList.get(index).getChannel() + 1);
                tile.post(() -> tile.setChannelTextView(name));
            }
        }
    }

    private RmSurfaceView getTile(int page, int slot) {
        // Reads the page list of the pager for the current frame type only.
        List<? extends VideoPageFragment> pages = mVideoFrameType == VideoFrameType.GROUP
                ? mGroupViewPager.getFragmentList() : mSingleViewPager.getFragmentList();
        // A page out of range gives null; the page itself returns null when its view is gone or
        // the slot has no tile.
        return page >= 0 && page < pages.size() ? pages.get(page).getTile(slot) : null;
    }

    protected boolean isVisible(int channel) {
        // Bit n of the mask is channel n: with mask 0b1010, channels 1 and 3 are visible.
        return (mAccount.getVisibleChannels() >> channel & 1) == 1;
    }

    protected boolean isSelected(int channel) {
        // Same bit test on the selected mask read from the account in onCreate.
        return (mSelectChannels >> channel & 1) == 1;
    }

    /**
     * @return 通道在列表中的位置, 不在时 -1
     */
    protected int getChannelIndex(List<ChannelInfo> list, int channel) {
        // Linear scan; if a channel appears twice, its first position is returned.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChannel() == channel) {
                return i;
            }
        }
        return -1;
    }

    /** 平铺用子码流, 单路用主码流 */
    protected STEnumType.STStreamType getSTStreamType(VideoFrameType frameType) {
        // Any type other than SINGLE, GROUP included, asks for the sub stream.
        return frameType == VideoFrameType.SINGLE ? STEnumType.STStreamType.MAIN_STREAM : STEnumType.STStreamType.SUB_STREAM;
    }

    protected void showLoad() {
        eventBusPost(new MsgEvent.ShowVideoDialog());
    }

    protected void dismissLoad() {
        eventBusPost(new MsgEvent.HideVideoDialog());
    }

    protected void registerEventBus() {
        // The @Subscribe methods here receive events only after this call; pair it with
        // unRegisterEventBus.
        EventBusUtils.INSTANCE.registerEventBus(this);
    }

    protected void unRegisterEventBus() {
        EventBusUtils.INSTANCE.unRegisterEventBus(this);
    }

    protected void dispose(Disposable disposable) {
        // A null or already disposed subscription is a no-op, so this can be called on any stored
        // field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRmMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRmMapView.onPause();
    }

    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener listener) {
        mOnVideoFrameChangedListener = listener;
    }

    public void setOnVideoPageChangeListener(OnMyVideoPageChangeListener listener) {
        mOnVideoPageChangeListener = listener;
    }

    public void setIndicatorViewPager(IndicatorViewPager indicatorViewPager) {
        mIndicatorViewPager = indicatorViewPager;
    }

    /**
     * Single taps reach the activity only once this is set; until then a tap just moves the focus.
     */
    public void setParentActivity(VideoActivity videoActivity) {
        mVideoActivity = videoActivity;
    }
}
