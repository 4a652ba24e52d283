/*
 * Shows live video from one connected vehicle's channels and keeps the channel selection bitmask,
 * the checkbox row and the hosted FragmentVideoView in step. init reads the device entity from
 * saved state or the intent, builds the channel views, adds the video fragment, registers for
 * events and starts a one-second timer. Each tick can clear every channel after the configured
 * idle minutes, and in landscape it hides the overlay controls after 15 seconds without a touch.
 * Orientation changes rearrange the controls with ConstraintSet. Talk and snapshot first pass a
 * permission check whose callback picks the action by permission name, and leaving runs
 * closeAllVideoTask, then waits for a CloseAllVideoCompleted event before resetting globals and
 * finishing.
 */
package com.symetia.ceibaii.real.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.common.Account;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.listener.IndicatorViewPager;
import com.symetia.ceibaii.listener.OnMyVideoPageChangeListener;
import com.symetia.ceibaii.listener.OnVideoFrameChangedListener;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.ceibaii.utils.DensityUtil;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.ceibaii.video.base.VideoActivity;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.ceibaii.view.CapturePopWindow;
import com.symetia.ceibaii.view.ChannelHorizontalScrollView;
import com.symetia.ceibaii.view.FloatingWindow;
import com.symetia.netdevice.devtype.STTalkVoiceSource;
import com.symetia.rmsurface.VideoSurfaceView;
import com.symetia.rmmapdemo.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 实时视频
 */
public class RealVideoActivityCons extends VideoActivity implements OnVideoFrameChangedListener, OnMyVideoPageChangeListener, View.OnTouchListener,
        AspectRadioPopWnd.OnAspectRadioClickListener, IndicatorViewPager, VideoSurfaceView.OnMyVideoSingleTapListener, PermissionsChecker.PermissionCheckListener {

    private static final String TAG = RealVideoActivityCons.class.getSimpleName();

    /**
     * Hosts FragmentVideoView; its first non-zero measured height is stored once in
     * GlobalDataUtils as the portrait surface height.
     */
    @BindView(R.id.video_container_cons) View mContainerView;
    /**
     * Receives one inflated item per enabled channel; it is emptied and refilled every time
     * setChannelViewsStatus runs.
     */
    @BindView(R.id.video_channelcount_contianer) LinearLayout mChannelCountLinearLayout;//通道布局

    @BindView(R.id.header_left_iv) ImageView mBackImageView;
    @BindView(R.id.progress_view) View mProgressView;

    /**
     * Anchor of the aspect-ratio popup; hidden when the tab reports the old version.
     */
    @BindView(R.id.header_right_iv) ImageView mVideoScaleImageView;
    /**
     * Switches between 3 and 4 channels per page; initViews also sets this activity as its touch
     * listener.
     */
    @BindView(R.id.video_map_icon_cons) ImageView mMapControlIv;
    /** 横屏开启通道*/
    @BindView(R.id.video_open_channel_icon_cons)  CheckBox mOpenChannelView;
    /** 开启全部通道*/
    @BindView(R.id.video_open_all_icon_cons) ImageView mOpenAllChannelsIv;
    /** 通道选择滚动视图*/
    @BindView(R.id.video_videochannelhorizontalscrollview) ChannelHorizontalScrollView mVideoChannelsHsv;

    /**
     * Page indicator; addDotViews fills it with one button per page and onPageScrolled checks the
     * current one.
     */
    @BindView(R.id.rg_realvideo_tips) RadioGroup dotsRg;
    /** 截图 */
    @BindView(R.id.video_snapshot_icon_cons) ImageView mSnapshotImageView;
    @BindView(R.id.video_mute_icon_cons) ImageView mVoiceControlIv;
    /**
     * Channel row container: always visible in portrait, and in landscape shown or hidden together
     * with the open-channel checkbox.
     */
    @BindView(R.id.video_checkbox_linearlayout_cons) View mVideoChannelView;
    @BindView(R.id.parent_layout) ConstraintLayout mParentLayout;
    /**
     * Its initial visibility follows the user's talk power in initViews; in landscape it also
     * follows the top group.
     */
    @BindView(R.id.video_talk_icon_cons) CheckBox mTalkControlCb;//对讲功能
    /** 包含开启通道和对讲*/
    @BindView(R.id.group_top_view) View mTopGroupView;
    @BindView(R.id.video_fullscreen_icon_cons) ImageView mFullScreenIv;
    /**
     * The portrait header and the landscape back button below are swapped by the two orientation
     * methods.
     */
    @BindView(R.id.real_video_headerview_cons) View mVideoPortHeaderView;
    @BindView(R.id.header_left_iv_land) ImageView mBackLandView;

    /**
     * Built on the first talk and then reused, so its size is computed only once per activity.
     */
    private FloatingWindow floatingWindow;
    /**
     * Replaced whenever addVideoFragment runs; most button handlers and lifecycle methods call
     * through it.
     */
    private FragmentVideoView mFragmentVideoView;

    /**
     * Kept so a new snapshot can dispose the previous task first, and so onDestroy can release it.
     */
    private Disposable captureImageTaskDisposable;
    /**
     * Device name copied from the entity by getChannelInfo and passed to Account.
     */
    private String devName;
    /** 是否已经全部开启*/
    private boolean isAllOpen = true;
    /** 最小化地图上次点击时间 */
    private long mSingleClickMapTime;
    /** 播放视频开启计时定时器*/
    private Disposable mStartTimerDisposable;
    /**
     * Minutes of no touch before auto close, read from preferences in doBusiness; 0 turns auto
     * close off.
     */
    private int mAutoCloseVideoTime;
    /** 上次播放视频的时间*/
    private long mPlayVideoTime = System.currentTimeMillis();
    /** 是否静音*/
    private boolean isMute = false;

    /**
     * Used to flatten mVideoStatusMap into the channel list that is handed to the fragment.
     */
    private final VideoUtils mVideoUtils = VideoUtils.getInstance();
    /**
     * 15 seconds in milliseconds, compared with the time since mCurrentClickTime.
     */
    private static final long CLOSE_VIEW_TIME = 15 * 1000;

    /** 记录上次的点击时间，15s无点击时topview消失*/
    private long mCurrentClickTime = System.currentTimeMillis();
    /**
     * Makes sure the portrait height is recorded at most once per instance, even though the layout
     * listener keeps firing.
     */
    private boolean isMeasuredHeight = false;

    /**
     * Emits at once and then every second on the main thread, so judgeCloseVideoTime always runs
     * on the UI thread; onDestroy disposes it.
     */
    private void startTimer() {
        mStartTimerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> judgeCloseVideoTime());
    }

    /**
     * Runs two checks on each tick. Auto close needs a non-zero setting, an entity and at least
     * one selected channel. With 5 minutes the limit is 5*60*1000 = 300000 ms, so a touch 200 s
     * ago returns early. That early return also skips the landscape hiding for this tick.
     */
    private void judgeCloseVideoTime() {
        if (mAutoCloseVideoTime != 0 && mConnectedCarInfoEntity != null) {
            if (mSelectedChannelBits > 0) {
                long now = System.currentTimeMillis();
                // The product is int arithmetic on minutes, then compared with a long difference
                // of milliseconds.
                if (now - mPlayVideoTime < (mAutoCloseVideoTime * 60  *1000)) {
                    return;
                }
                // The cleared mask is written to the entity before setVideoChannelStatus, because
                // that method reloads the mask from the entity.
                mSelectedChannelBits = 0;
                mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);

                setVideoChannelStatus();
                // Restarting the clock keeps the event from being posted again on the next tick.
                mPlayVideoTime = System.currentTimeMillis();
                // Only the event is posted here; stopping the playing streams is left to whoever
                // subscribes to AutoClosePreVideo.
                EventBus.getDefault().post(new MsgEvent.AutoClosePreVideo());
            }
        }

        // Portrait keeps its controls visible, so only landscape goes on to the hiding check.
        if (VideoUtils.isPortrait(this))
            return;
        invisibleTopView();
    }

    /**
     * Does nothing until 15 s have passed since the last touch. After that, every one-second tick
     * posts the hide again until a touch resets mCurrentClickTime.
     */
    private void invisibleTopView() {
        if (System.currentTimeMillis() - mCurrentClickTime < CLOSE_VIEW_TIME)
            return;

        // A 10 ms post runs the visibility changes after the current frame's work on the view.
        mTopGroupView.postDelayed(()->{
            mTopGroupView.setVisibility(View.GONE);
            mOpenChannelView.setVisibility(View.GONE);
            mTalkControlCb.setVisibility(View.GONE);
            mVideoChannelView.setVisibility(View.INVISIBLE);
        }, 10);

    }

    /**
     * Restores the controls for portrait. The open-channel checkbox stays hidden because the
     * channel row is always shown there.
     */
    private void visibleTopView() {
        mTopGroupView.setVisibility(View.VISIBLE);
        mOpenChannelView.setVisibility(View.GONE);
        if (VersionHolder.INSTANCE.getTab().showTalk()) {
            // The talk checkbox copies the group's visibility only when the tab allows talk;
            // otherwise its earlier state is kept.
            mTalkControlCb.setVisibility(mTopGroupView.getVisibility());
        }
    }

    /**
     * On a landscape tap this flips the top group. The channel row appears only if the group is
     * now visible and the open-channel checkbox is checked, and it is hidden otherwise.
     */
    private void setLandViewVisibility() {
        if (VideoUtils.isPortrait(mCeibaiiApp))
            return;
        mTopGroupView.setVisibility(mTopGroupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mOpenChannelView.setVisibility(mTopGroupView.getVisibility());
        if (VersionHolder.INSTANCE.getTab().showTalk()) {
            mTalkControlCb.setVisibility(mTopGroupView.getVisibility());
        }
        if (mTopGroupView.getVisibility() == View.VISIBLE) {
            mVideoChannelView.setVisibility(mOpenChannelView.isChecked() ?View.VISIBLE : View.INVISIBLE);
        }
        else {
            mVideoChannelView.setVisibility(View.INVISIBLE);
        }
    }

    private void sendCloseDialogEvent() {
        // Posted once from init, so a dialog opened before this screen is told to close.
        EventBus.getDefault().post(new MsgEvent.HideMainDialog());
    }

    /**
     * super runs first, then init builds state and views; after that the version flags and talk
     * power set the icon visibility.
     */
    @Override
    public void initViews(Bundle savedInstanceState, View... views) {
        super.initViews(savedInstanceState, views);

        LogUtils.INSTANCE.d(TAG, "initViews(Bundle savedInstanceState, View... views)");
        init(savedInstanceState);
        mMapControlIv.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        if (mVideoScaleImageView != null) {
            mVideoScaleImageView.setVisibility(VersionHolder.INSTANCE.getTab().isOldVersion() ? View.GONE : View.VISIBLE);
        }
        mTalkControlCb.setVisibility(UserPower.getInstance().isTalk() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the auto-close minutes and the saved video scale, and stores half the bottom-bar
     * dimension globally, so 120 px becomes 60. The layout listener is never removed; the flag and
     * the zero check turn later calls into no-ops.
     */
    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);

        mAutoCloseVideoTime = SharedPreferencesUtil.getInstance().getPreviewCloseVideoTime();
        GlobalDataUtils.sBottomHeight = (int) (getResources().getDimension(R.dimen.video_bottom_height) / 2.0f);
        mCurrentVideoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        LogUtils.INSTANCE.d(TAG, "GlobalDataUtils.sBottomHeight is " + GlobalDataUtils.sBottomHeight);

        mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(()->{
            int height = mContainerView.getMeasuredHeight();
            if (0 != height) {
                // Written only while the global is still 0, which onDestroy restores so the next
                // instance measures again.
                if (0 == GlobalDataUtils.sSurfacePortraitHeight && !isMeasuredHeight) {
                    GlobalDataUtils.sSurfacePortraitHeight = height;
                    isMeasuredHeight = true;
                    LogUtils.INSTANCE.d(TAG, "GlobalDataUtils.sBottomHeight is " + GlobalDataUtils.sBottomHeight);
                }
            }
        });
    }

    /**
     * The arrays are sized by mChannelCount, so init must set it first through getChannelInfo or
     * the default of 4. The items themselves are filled by initChannelCountLinearLayout.
     */
    private void initViews() {

        mVideoChannelsHsvWidth = (int) getResources().getDimension(R.dimen.video_channel_select_width);
        mVideoChannelsHsv.setPagesScrollParms(mVideoChannelsHsvWidth, mChannelCount);

        mChannelRlyts = new RelativeLayout[mChannelCount];
        mChannelCbs = new CheckBox[mChannelCount];
        mChannelTvs = new TextView[mChannelCount];

        mChannelLandRlyts = new RelativeLayout[mChannelCount];
        mChannelLandCbs = new CheckBox[mChannelCount];
        mChannelLandTvs = new TextView[mChannelCount];

        // Turns on FragmentManager debug logging for the whole process, not just this screen.
        FragmentManager.enableDebugLogging(true);

        mVoiceControlIv.setBackgroundResource(isMute ? R.drawable.video_mute_press : R.drawable.video_mute_normal);
        // The map icon shows as selected when the page holds 3 channels.
        mMapControlIv.setBackgroundResource(mPageChannelNum == 3 ? R.drawable.video_map_select : R.drawable.video_map_normal);

        mMapControlIv.setOnTouchListener(this);
    }

    /**
     * Restores the fields from saved state, or reads the entity from the intent, then derives the
     * channel data. The views, dialog close, fragment, event registration and timer follow in that
     * order; initViews must come before addVideoFragment because the fragment setup fills the
     * arrays it allocates.
     */
    private void init(Bundle savedInstanceState){

        if(savedInstanceState != null){

            mCurrentSeconds = savedInstanceState.getInt("CURRENT_SECONDS");
            mCurrentSpeed = savedInstanceState.getInt("CURRENT_SPEED");
            mPageChannelNum = savedInstanceState.getInt("PAGE_CHANNEL_NUM");
            isMute = savedInstanceState.getBoolean(IS_MUTE);
            // Unchecked cast: the saved value is trusted to be a Map of Integer to ChannelInfo.
            mVideoStatusMap = (Map<Integer, ChannelInfo>) savedInstanceState.getSerializable("VIDEO_STATUS_MAP");
            // An entity that is already set is kept rather than overwritten from the bundle.
            if(mConnectedCarInfoEntity == null) {
                mConnectedCarInfoEntity = (ConnectedCarInfoEntity) savedInstanceState.getSerializable("ConnectedCarInfoEntity");
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if(null != bundle) {
                if(mConnectedCarInfoEntity == null) {
                    mConnectedCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
                }
            }
        }

        if(mConnectedCarInfoEntity != null) {
            getChannelInfo();
        } else {
            // With no entity, 4 channels are assumed so the arrays and row can still be built.
            mChannelCount = 4;
        }

        if(mConnectedCarInfoEntity != null) {
            GlobalDataUtils.getInstance().setDeviceId(mConnectedCarInfoEntity.getId());
        }

        initViews();
        sendCloseDialogEvent();
        addVideoFragment();
        registerEventBus();
        startTimer();
    }

    /**
     * Copies the mask, count, visible bits and name from the entity; callers run it after writing
     * the entity so the fields follow the entity.
     */
    private void getChannelInfo() {
        if (mConnectedCarInfoEntity == null)
            return;
        mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
        mChannelCount = mConnectedCarInfoEntity.getChannelCount();
        mVisibleChannelBits = mConnectedCarInfoEntity.getVisibleChannels();
        devName = mConnectedCarInfoEntity.getName();
    }

    /**
     * Inflated without a parent. The tag stores the index that the click listener reads back, and
     * the label is one-based, so channel 0 shows "1".
     */
    private void initChannelCountLinearLayout(final int channel){

        mChannelRlyts[channel] = (RelativeLayout) getLayoutInflater().inflate(R.layout.video_channel_item, null);
        mChannelRlyts[channel].setOnClickListener(mChannelRelativeLayoutOnClickListener);
        mChannelRlyts[channel].setTag(channel);

        mChannelCbs[channel] = mChannelRlyts[channel].findViewById(R.id.video_channel_cb);
        mChannelCbs[channel].setEnabled(true);
        mChannelTvs[channel] = mChannelRlyts[channel].findViewById(R.id.video_channel_tv);
        mChannelTvs[channel].setText(String.valueOf(channel + 1));

    }

    /**
     * Toggles one channel's bit: channel 2 adds or removes 0x1 << 2 = 4. Plain add and subtract
     * are used rather than OR and AND-NOT. This is correct because the mask itself says whether
     * the bit is already set; the checkbox follows it only once the delayed block has run.
     */
    private final View.OnClickListener mChannelRelativeLayoutOnClickListener = new View.OnClickListener() {
        // Returns early when isEnable rejects the channel. The mask changes at once, while the
        // entity, checkbox row and fragment are updated 300 ms later when closing and 350 ms later
        // when opening. Opening posts ShowVideoDialog both now and in the delayed block; closing
        // posts it only in the delayed block.
        @Override
        public void onClick(View v) {
            final int channelIndex = (Integer) v.getTag();
            LogUtils.INSTANCE.d(TAG, "channelIndex=" + channelIndex);

            if (!isEnable(channelIndex))
                return;

            long time = 300;
            boolean isSelected = isSelected(channelIndex);
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(channelIndex);

            if (!isSelected) {
                // Example: channel 2 not selected with mask 0b0001 gives 1 + 4 = 5.
                mSelectedChannelBits += 0x1 << channelIndex;
                channelInfo.setPlay(true);
                time = 350;
                EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
            }
            else {
                mSelectedChannelBits -= 0x1 << channelIndex;
                channelInfo.setPlay(false);
            }
            Observable.timer(time, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
                        LogUtils.INSTANCE.d(TAG, "mChannel = " +  mSelectedChannelBits);
                        // The entity gets the mask before getChannelInfo re-reads it, so the
                        // fields and the entity agree before the row is rebuilt.
                        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
                        getChannelInfo();
                        // false rebuilds the row from the existing items instead of inflating new
                        // ones.
                        showChannelLayout(false);

                        if (mFragmentVideoView == null) {
                            return;
                        }

                        // Built after showChannelLayout has refreshed mVideoStatusMap, so the
                        // fragment gets the new play flags and times.
                        List<ChannelInfo> channelInfoList = mVideoUtils.getAllChannels(mVideoStatusMap);
                        LogUtils.INSTANCE.d(TAG, channelInfoList.toString());
                        mFragmentVideoView.switchChannelPlay(channelIndex, mSelectedChannelBits, channelInfoList);
                    });
        }
    };

    /** 根据屏幕比率来确定显示图片的缩放显示*/
    private int mCurrentVideoScale = 0;

    /**
     * 不可用的通道置灰显示
     * @param channel
     */
    private void setDisableChannel(int channel, ChannelInfo channelInfo) {
        mChannelCbs[channel].setBackgroundResource(R.drawable.bottom_chanell_disable);
        mChannelCbs[channel].setEnabled(false);

        channelInfo.setTime(-1);
        mVideoStatusMap.put(channel, channelInfo);
        mChannelCountLinearLayout.addView(mChannelRlyts[channel]);
    }

    /**
     * If a previous entry exists and was not playing, its start time is kept, with now used when
     * that time was 0. If the previous entry was playing, the map is left as it was and
     * channelInfo is dropped. With no previous entry the time is now.
     */
    private void setSelectedChannel(int channel, ChannelInfo channelInfo, ChannelInfo temp) {

        if (temp != null) {
            if (!temp.isPlay()) {
                long time = (temp.getTime() == 0) ? System.currentTimeMillis() : temp.getTime();
                channelInfo.setTime(time);
                mVideoStatusMap.put(channel, channelInfo);
            }
        } else {
            channelInfo.setTime(System.currentTimeMillis());
            mVideoStatusMap.put(channel, channelInfo);
        }

        setOpenAllChannelsIvBg();
    }

    /**
     * Always writes the entry and carries over the previous time when there is one.
     */
    private void setNotSelectedChannel(int channel, ChannelInfo channelInfo, ChannelInfo temp) {

        if (temp != null)
            channelInfo.setTime(temp.getTime());
        mVideoStatusMap.put(channel, channelInfo);
    }

    /**
     * 选中通道初始化，根据业务功能是否开启开启隐藏状态
     * @param create
     */
    private void setChannelViewsStatus(boolean create){

        mChannelCountLinearLayout.removeAllViews();

        for (int i = 0; i < mChannelCount; i++) {
            if (create) {
                initChannelCountLinearLayout(i);
            }

            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i);
            ChannelInfo temp = mVideoStatusMap.get(i);

            if (isEnable(i)) {
                boolean isSelected = isSelected(i);
                channelInfo.setPlay(isSelected);
                mChannelCbs[i].setChecked(isSelected);
                if (isSelected) {
                    setSelectedChannel(i, channelInfo, temp);
                }
                else {
                    setNotSelectedChannel(i, channelInfo, temp);
                }
                mChannelCountLinearLayout.addView(mChannelRlyts[i]);
            }
        }
    }

    /**
     * Any touch anywhere counts as activity for both the auto-close timer and the 15-second hide,
     * and it is recorded before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mPlayVideoTime = System.currentTimeMillis();
        mCurrentClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 视频开启关闭图标背景
     */
    private void setOpenAllChannelsIvBg() {

        isAllOpen = true;
        for (int i = 0; i < mChannelCount; i++) {
            if (mChannelCbs[i] != null && !mChannelCbs[i].isChecked() && isEnable(i)) {
                //存在未打开的可用通道，则不是全开
                isAllOpen = false;
                break;
            }
        }
        mOpenAllChannelsIv.setBackgroundResource(isAllOpen ? R.drawable.video_allopen_press : R.drawable.video_allopen_normal);
    }

    @Override
    public void onVideoFrameChangedListener(int pos, VideoFrameType frameType) {

        LogUtils.INSTANCE.d(TAG, "frameType=" + frameType.get() + "  channel=" + pos);
        // The page count comes from the map size and the new frame type, so the dots are rebuilt
        // before the frame type is stored globally.
        addDotViews(dotsRg, getPageNum(mVideoStatusMap.size(), frameType));

        mCeibaiiApp.setVideoFrameType(frameType);
        GlobalDataUtils.getInstance().setCurrentChannel(pos);
    }

    @Override
    protected void onDestroy() {
        // Writing the mask back lets whatever holds this entity see the last selection.
        if(mConnectedCarInfoEntity != null) {
            mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
        }
        dispose(mStartTimerDisposable);
        dispose(captureImageTaskDisposable);
        // Reset so the next instance's layout listener records the height again.
        GlobalDataUtils.sSurfacePortraitHeight = 0;
        super.onDestroy();
    }

    @Override
    public void onMyVideoPageChange(VideoFrameType frameType, int channel, int page) {
        mCeibaiiApp.setVideoFrameType(frameType);
        GlobalDataUtils.getInstance().setCurrentChannel(channel);
    }

    /**
     * 设置通道布局
     */
    private void showChannelLayout(boolean create) {

        getChannelInfo();
        setChannelViewsStatus(create);
        setOpenAllChannelsIvBg();
    }

    /**
     * 视频通道状态，打开或者关闭
     */
    private void setVideoChannelStatus() {

        if (mConnectedCarInfoEntity == null) {
            for (int i = 0; i < mChannelCount; i++) {
                mChannelCbs[i].setChecked(false);
            }
        } else {
            mSelectedChannelBits = mConnectedCarInfoEntity.getSelectedChannelBits();
            setChannelViewsStatus(false);
        }
        setOpenAllChannelsIvBg();
    }

    /**
     * 视频画面
     */
    private void addVideoFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

        if (mFragmentVideoView != null) {
            mFragmentTransaction.remove(mFragmentVideoView);
        }

        showChannelLayout(true);

        Account account = new Account(devName, mChannelCount, mVideoStatusMap.size(), mSelectedChannelBits,
                GlobalDataUtils.getInstance().getCurrentChannel(), mVisibleChannelBits,
                mCeibaiiApp.getVideoFrameType().get());

        List<ChannelInfo> channelInfoList = mVideoUtils.getAllChannels(mVideoStatusMap);
        mFragmentVideoView = FragmentVideoView.getInstance(account, mPageChannelNum, channelInfoList, isMute);
        mFragmentVideoView.setOnVideoFrameChangedListener(this);
        mFragmentVideoView.setOnVideoPageChangeListener(this);
        mFragmentVideoView.setIndicatorViewPager(this);
        mFragmentVideoView.setParentActivity(this);
        addDotViews(dotsRg, getPageNum(mVideoStatusMap.size(), mCeibaiiApp.getVideoFrameType()));
        mFragmentTransaction.replace(R.id.video_container_cons, mFragmentVideoView, "fragmentvideo");
        mFragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * While talk is on, the video stays muted; otherwise the user's mute choice is restored.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtils.INSTANCE.d(TAG, "onResume()");

        if (mTalkControlCb.isChecked())
            return;
        mFragmentVideoView.setMute(isMute);
    }

    /**
     * Ends any active talk, re-enables the mute button, unchecks talk and mutes the video whatever
     * the user's setting.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mTalkControlCb.isChecked()) {
            mVoiceControlIv.setEnabled(true);
            dismissFloatingWindow();
            closeTalk();
        }
        mTalkControlCb.setChecked(false);
        mFragmentVideoView.setMute(true);
        LogUtils.INSTANCE.d(TAG, "onPause");
    }

    /**
     * Back is consumed without calling super; the activity only finishes after the fragment
     * reports CloseAllVideoCompleted.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeAllVideoTask();
            return false;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Guards positions beyond the number of dots.
        if (dotsRg.getChildAt(position) == null)
            return;
        ((RadioButton) dotsRg.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /**
     * Only makes the dots visible; the pager argument is not read here.
     */
    @Override
    public void setIndicatorViewPager(ViewPager viewPager) {
        dotsRg.setVisibility(View.VISIBLE);
    }

    /*********************************************** 按钮响应事件 ********************************************************/
    @Override
    public int bindLayout() {
        return R.layout.activity_real_video_cons;
    }
    /**
     * Counts as a touch for both timers, saves the choice and applies it through the fragment,
     * with -1 and 0.0f passed as given.
     */
    @Override
    public void onAspectRadioClick(int line) {
        mPlayVideoTime = System.currentTimeMillis();
        mCurrentClickTime = System.currentTimeMillis();
        SharedPreferencesUtil.getInstance().setVideoScale(line);
        mCurrentVideoScale = line;
        mFragmentVideoView.onMyChangeVideoSize(-1, line, 0.0f);
    }

    @OnClick(R.id.video_left)
    public void videoLeft(View view) {

        mVideoChannelsHsv.onScrollPages(1);
    }

    @OnClick(R.id.video_right)
    public void videoRight(View view) {

        mVideoChannelsHsv.onScrollPages(2);
    }

    /**
     * Starts the same close-then-finish flow as the back key.
     */
    @OnClick(R.id.header_left_iv)
    public void backPrevious(View view) {
        closeAllVideoTask();
    }

    /**
     * Only requests portrait; onConfigurationChanged then rearranges the layout.
     */
    @OnClick(R.id.header_left_iv_land)
    public void backPortrait(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @OnClick(R.id.header_right_iv)
    public void videoMore(View view) {
        showAspectRadioPopWnd(mVideoScaleImageView);
    }

    /**
     * Taps within 500 ms of the previous one are ignored. Example: with 4 per page, enlarge is
     * false, so the page becomes 3, enlarge is recomputed as true and the selected icon is shown.
     * Leaving 3 clears the global enlarge flag, and the row and fragment are then rebuilt.
     */
    @OnClick(R.id.video_map_icon_cons)
    public void realVideoMap(View view) {
        if (System.currentTimeMillis() - mSingleClickMapTime < 500)
            return;
        mSingleClickMapTime = System.currentTimeMillis();
        boolean enlarge = (mPageChannelNum == 3);
        mPageChannelNum = enlarge ? 4 : 3;

        enlarge = (mPageChannelNum == 3);

        mMapControlIv.setBackgroundResource(enlarge ? R.drawable.video_map_select : R.drawable.video_map_normal);
        if (!enlarge) {
            GlobalDataUtils.getInstance().setEnlargeMap(false);
        }

        if (mFragmentVideoView == null)
            return;
        showChannelLayout(false);
        addVideoFragment();
    }

    /**
     * The checkbox has already toggled when this runs, so isChecked is the new state. Turning on
     * goes through the permission check, and turning off restores the user's mute before closing
     * talk.
     */
    @OnClick(R.id.video_talk_icon_cons)
    public void talk(View view) {
        if (mTalkControlCb.isChecked()) {
            startOpenTalk();
        }
        else {
            mVoiceControlIv.setEnabled(true);
            mFragmentVideoView.setMute(isMute);

            dismissFloatingWindow();
            closeTalk();
        }
    }

    private void startOpenTalk() {
        // On grant, permissionAccess disables the mute button, shows the floating window and opens
        // talk.
        mPermissionsChecker.doCheck(this, Manifest.permission.RECORD_AUDIO, this);
    }

    /**
     * Mutes the video first, then opens talk on an io thread with arguments chosen by server type;
     * the result is not read.
     */
    private void openTalk() {

        mFragmentVideoView.setMute(true);

        Observable.fromCallable(() -> {
            if (ServerUtils.getInstance().isCb3Server())
                return IBaseBiz.mNetDevice.openTalk(false, 1L, STTalkVoiceSource.VOICE_SOURCE_MIC);
            else
                return IBaseBiz.mNetDevice.openTalk(false);
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe();
    }

    private void closeTalk() {
        // Runs on an io thread with no observer, so a failure is not handled here.
        Observable.fromCallable(IBaseBiz.mNetDevice::closeTalk)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * The window is square with one sixth of the shorter screen side, so 1080x1920 gives 180 px.
     */
    private void showFloatingWindow() {
        if(floatingWindow == null) {
            View talkView = getLayoutInflater().inflate(R.layout.talk_float_window, null);
            int width = CeibaUtils.getScreenWidth(this);
            int height = CeibaUtils.getScreenHeight(this);
            int size = (int) ((height > width ? width : height) / 6.0f);
            floatingWindow = new FloatingWindow(talkView, size, size);
        }
        floatingWindow.show();
    }

    private void dismissFloatingWindow() {
        if(floatingWindow == null)
            return;
        floatingWindow.close();
    }

    /**
     * Uses isAllOpen from the last icon refresh: when all are open the mask stays 0 and every
     * channel closes, otherwise every enabled bit is set. The icon set here reflects the old
     * state, and setVideoChannelStatus then recomputes it. Example: four enabled channels with one
     * unchecked give 15.
     */
    @OnClick(R.id.video_open_all_icon_cons)
    public void openAllVideo(View view) {
        getChannelInfo();

        mSelectedChannelBits = 0;

        mOpenAllChannelsIv.setBackgroundResource(isAllOpen ? R.drawable.video_allopen_press : R.drawable.video_allopen_normal);
        if (!isAllOpen) {
            countSelectedChannelBits();
        }

        mConnectedCarInfoEntity.setSelectedChannelBits(mSelectedChannelBits);
        setVideoChannelStatus();

        mFragmentVideoView.controlAllVideo(mSelectedChannelBits, false);
    }

    /**
     * Adds to the mask, so it relies on the caller having zeroed it; then each add works like OR.
     * Example: enabled channels 0 and 2 give 1 + 4 = 5.
     */
    private void countSelectedChannelBits() {

        for (int i = 0; i < mChannelCount; i++) {
            if (isEnable(i)) {
                mSelectedChannelBits += 0x01 << i;
            }
        }
    }

    @OnClick(R.id.video_snapshot_icon_cons)
    public void snapShot(View view) {
        // On grant, permissionAccess falls through to capture.
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    /**
     * Builds base/app name/snapshot/yyyyMMdd/ and creates it before the capture task, which
     * creates it again.
     */
    private void capture() {
        if (mFragmentVideoView == null) {
            return;
        }

        String appName = getResources().getString(R.string.app_name);
        String pathForCapture = CeibaUtils.getFileBasePath(this) + "/" + appName.trim() + "/snapshot/" + DateUtils.formatDate2yyyyMMdd(new Date()) + "/";

        FileUtils.createDirs(pathForCapture);
        captureImageTask(pathForCapture);
    }

    /** 横屏展开或收起通道选择*/
    @OnClick(R.id.video_open_channel_icon_cons)
    public void openChannel(View view) {

        // Slides the row in when it is invisible and out otherwise; the visibility change goes
        // through setAnimation.
        Animation mPushRightInAnim = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in);
        Animation mPushRightOutAnim = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out);

        if (mVideoChannelView.getVisibility() == View.INVISIBLE)
            setAnimation(mPushRightInAnim, View.VISIBLE, mVideoChannelView, mOpenChannelView);
        else
            setAnimation(mPushRightOutAnim, View.INVISIBLE, mVideoChannelView, mOpenChannelView);
    }

    @OnClick(R.id.video_mute_icon_cons)
    public void videoMute(View view) {

        // Without a fragment the mute flag and icon are left unchanged.
        if (mFragmentVideoView == null)
            return;

        isMute = !isMute;
        mFragmentVideoView.setMute(isMute);
        mVoiceControlIv.setBackgroundResource(isMute ? R.drawable.video_mute_press : R.drawable.video_mute_normal);
    }

    @OnClick(R.id.video_fullscreen_icon_cons)
    public void fullScreen(View view) {

        LogUtils.INSTANCE.d(TAG, "fullScreen start");
        // The layout change itself happens in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onMyVideoSingleTap(int channel) {
        super.onMyVideoSingleTap(channel);
        LogUtils.INSTANCE.d(TAG, "channel is " + channel);
        // Runs after the base handling; in portrait setLandViewVisibility returns without changes.
        setLandViewVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePointStatus(MsgEvent.UpdatePointStatus pointStatus) {
        boolean isShow = pointStatus.isShow();
        // Deferred to the group's message queue, so the change applies after the current layout
        // pass.
        dotsRg.post(() -> dotsRg.setVisibility(isShow? View.VISIBLE : View.GONE));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoViewStatus(MsgEvent.UpdateVideoViewStatus videoViewStatus) {
        // A disabled snapshot button comes back after 500 ms, while the map button is re-enabled
        // on the next post.
        if (!mSnapshotImageView.isEnabled()) {
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> mSnapshotImageView.setEnabled(true));
        }
        mMapControlIv.post(() -> mMapControlIv.setEnabled(true));
    }

    /**
     * Shows progress and asks the fragment to close every stream; the result arrives as
     * CloseAllVideoCompleted.
     */
    private void closeAllVideoTask() {
        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());
        mFragmentVideoView.closeAllVideoTask(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeAllVideoCompleted(MsgEvent.CloseAllVideoCompleted completed) {
        // Calls the private overload with no arguments, not the click handler of the same name.
        backPrevious();
    }

    /**
     * Hides the dialog and resets the shared channel, focus, stream tag, enlarge flag and frame
     * type to their start values. It then recycles the fragment and closes talk on an io thread if
     * it is checked. finish runs in that subscriber, which has no observeOn, so it is called from
     * the io thread.
     */
    private void backPrevious() {
        EventBus.getDefault().post(new MsgEvent.HideVideoDialog());

        GlobalDataUtils.getInstance().setCurrentChannel(0);
        GlobalDataUtils.getInstance().setFocusChannel(0);
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        GlobalDataUtils.getInstance().setEnlargeMap(false);

        CeibaiiApp.getInstance().setVideoFrameType(VideoFrameType.GROUP);
        mPageChannelNum = 4;
        isMute = false;

        mFragmentVideoView.recycle();
        Observable.fromCallable(() -> {
            if (mTalkControlCb.isChecked())
                IBaseBiz.mNetDevice.closeTalk();
            return 0;
        }).subscribeOn(Schedulers.io())
          .subscribe(result -> finish());
    }

    /**
     * Disposes any earlier capture and runs captureImage on a new thread. The result goes to a
     * CapturePopWindow on the main thread, and the dialog is hidden there.
     */
    private void captureImageTask(final String path) {

        EventBus.getDefault().post(new MsgEvent.ShowVideoDialog());

        FileUtils.createDirs(path);
        dispose(captureImageTaskDisposable);
        captureImageTaskDisposable = Observable.fromCallable(() -> this.mFragmentVideoView.captureImage(path))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(backCapture -> {
                            LogUtils.INSTANCE.d(TAG, "capture onPostExecute");
                            new CapturePopWindow(this, backCapture);
                            EventBus.getDefault().post(new MsgEvent.HideVideoDialog());
                        });
    }

    @Override
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog showDialog) {
        super.showFragmentProgressBarDialog(showDialog);
        // Skips a visibility change when the progress view is already shown.
        if (mProgressView.getVisibility() == View.VISIBLE)
            return;
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog hideVideoDialog) {
        super.dismissFragmentProgressBarDialog(hideVideoDialog);
        if (mProgressView.getVisibility() == View.GONE)
            return;
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void permissionAccess(String permission) {
        LogUtils.INSTANCE.d(TAG, "capture permissionAccess");
         // RECORD_AUDIO starts talk; any other granted permission is treated as the snapshot
         // request.
         if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
             mVoiceControlIv.setEnabled(false);
             showFloatingWindow();
             openTalk();
        }
        else {
             capture();
        }
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.d(TAG, "permissionDenied");
    }

    /*************************************************  Life Cycle ***********************************************************************/

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the mute flag is stored here; init also reads other keys from the same bundle.
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_MUTE, isMute);
    }

    private static final String CURRENT_COUNT = "CurrentCount";
    private static final String IS_MUTE = "IS_MUTE";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Undefined orientation is handled like landscape.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            changeToPortrait();
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE||newConfig.orientation == Configuration.ORIENTATION_UNDEFINED){
            changeToLandscape();
        }
    }

    /**
     * Stretches the video container to full height. On the right it stacks mute, snapshot, map,
     * talk and open-channel in a vertical chain, with open-channel 20 dp from the end and bottom.
     * Open-all sits 20 dp from the start, in line with open-channel, and the channel row fills the
     * gap between them with 20 dp margins. bringToFront keeps the controls drawn over the video.
     */
    private void changeToLandscape() {
       ConstraintSet constraintSet = new ConstraintSet();
       constraintSet.clone(mParentLayout);

       constraintSet.clear(R.id.video_container_cons, ConstraintSet.TOP);
       constraintSet.clear(R.id.video_container_cons, ConstraintSet.BOTTOM);
       constraintSet.connect(R.id.video_container_cons, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
       constraintSet.connect(R.id.video_container_cons, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

       constraintSet.clear(R.id.view, ConstraintSet.TOP);
       constraintSet.clear(R.id.view, ConstraintSet.BOTTOM);
       constraintSet.connect(R.id.view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
       constraintSet.connect(R.id.view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);


       constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);

       constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.TOP, mTalkControlCb.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mOpenChannelView.getId(), ConstraintSet.END, mParentLayout.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20.0f));

       constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.END);
       constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
       constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
       constraintSet.clear(mOpenAllChannelsIv.getId(), ConstraintSet.START);
       constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 20.0f));
       constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mOpenAllChannelsIv.getId(), ConstraintSet.TOP, mOpenChannelView.getId(), ConstraintSet.TOP);

       constraintSet.clear(mTalkControlCb.getId(), ConstraintSet.START);
       constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.TOP, mMapControlIv.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.BOTTOM, mOpenChannelView.getId(), ConstraintSet.TOP);
       constraintSet.connect(mTalkControlCb.getId(), ConstraintSet.END, mOpenChannelView.getId(), ConstraintSet.END);

       constraintSet.clear(mMapControlIv.getId(), ConstraintSet.START);
       constraintSet.connect(mMapControlIv.getId(), ConstraintSet.TOP, mSnapshotImageView.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mMapControlIv.getId(), ConstraintSet.BOTTOM, mTalkControlCb.getId(), ConstraintSet.TOP);
       constraintSet.connect(mMapControlIv.getId(), ConstraintSet.END, mTalkControlCb.getId(), ConstraintSet.END);

       constraintSet.clear(mSnapshotImageView.getId(), ConstraintSet.START);
       constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.TOP, mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.BOTTOM, mMapControlIv.getId(), ConstraintSet.TOP);
       constraintSet.connect(mSnapshotImageView.getId(), ConstraintSet.END, mMapControlIv.getId(), ConstraintSet.END);

       constraintSet.clear(mVoiceControlIv.getId(), ConstraintSet.START);
       constraintSet.clear(mVoiceControlIv.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.TOP, mParentLayout.getId(), ConstraintSet.TOP);
       constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.BOTTOM, mSnapshotImageView.getId(), ConstraintSet.TOP);
       constraintSet.connect(mVoiceControlIv.getId(), ConstraintSet.END, mSnapshotImageView.getId(), ConstraintSet.END);


       constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM);
       constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START);
       constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END);
       constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.TOP, mOpenAllChannelsIv.getId(), ConstraintSet.TOP);
       constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM, mOpenAllChannelsIv.getId(), ConstraintSet.BOTTOM);
       constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START, mOpenAllChannelsIv.getId(), ConstraintSet.END, DensityUtil.dip2px(this, 20.0f));
       constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END, mOpenChannelView.getId(), ConstraintSet.START, DensityUtil.dip2px(this, 20.0f));

        constraintSet.clear(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM);

       constraintSet.applyTo(mParentLayout);

       mOpenAllChannelsIv.bringToFront();
       mTalkControlCb.bringToFront();
       mMapControlIv.bringToFront();
       mSnapshotImageView.bringToFront();
       mVoiceControlIv.bringToFront();

       // The row starts hidden in landscape until the open-channel checkbox slides it in.
       mVideoChannelView.setVisibility(View.INVISIBLE);
       mVideoChannelView.setBackgroundResource(R.drawable.video_channel_bg);
       mFullScreenIv.setVisibility(View.GONE);
       mVideoPortHeaderView.setVisibility(View.GONE);
       mBackLandView.setVisibility(View.VISIBLE);
       mOpenChannelView.setVisibility(View.VISIBLE);

        // The landscape back icon is used only when the tab asks for it and the map is enlarged.
        if(VersionHolder.INSTANCE.getTab().resetLandBackIcon() && GlobalDataUtils.getInstance().isEnlargeMap()) {
            mBackLandView.setImageResource(R.drawable.alarm_back_land);
        } else {
            mBackLandView.setImageResource(R.drawable.alarm_back);
        }

        // The saved scale is reapplied because the container size has changed.
        mFragmentVideoView.onMyChangeVideoSize(-1, mCurrentVideoScale, 0.0f);
   }

    /**
     * Puts the video between the header and the channel row with a 10 dp gap. The bottom row is a
     * horizontal chain of mute, snapshot, open-all, map, talk and fullscreen, with mute 20 dp
     * above the bottom; the channel row sits 16 dp above it and the scroll view above the row.
     */
    private void changeToPortrait() {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mParentLayout);

        constraintSet.clear(R.id.video_container_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_container_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.TOP, R.id.real_video_headerview_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_container_cons, ConstraintSet.BOTTOM, R.id.video_checkbox_linearlayout_cons, ConstraintSet.TOP, DensityUtil.dip2px(this, 10.0f));

        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_mute_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.BOTTOM, mParentLayout.getId(), ConstraintSet.BOTTOM, DensityUtil.dip2px(this, 20.0f));
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.START, mParentLayout.getId(), ConstraintSet.START);
        constraintSet.connect(R.id.video_mute_icon_cons, ConstraintSet.END, mSnapshotImageView.getId(), ConstraintSet.START);

        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_snapshot_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.END, R.id.video_open_all_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.START, R.id.video_mute_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.BOTTOM, R.id.video_mute_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_snapshot_icon_cons, ConstraintSet.TOP, R.id.video_mute_icon_cons, ConstraintSet.TOP);

        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_open_all_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.END, R.id.video_map_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.START, R.id.video_snapshot_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.BOTTOM, R.id.video_snapshot_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_open_all_icon_cons, ConstraintSet.TOP, R.id.video_snapshot_icon_cons, ConstraintSet.TOP);

        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_map_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.END, R.id.video_talk_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.START, R.id.video_open_all_icon_cons, ConstraintSet.END);

        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.BOTTOM, R.id.video_open_all_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_map_icon_cons, ConstraintSet.TOP, R.id.video_open_all_icon_cons, ConstraintSet.TOP);

        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_talk_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.END, R.id.video_fullscreen_icon_cons, ConstraintSet.START);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.START, R.id.video_map_icon_cons, ConstraintSet.END);

        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.BOTTOM, R.id.video_map_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_talk_icon_cons, ConstraintSet.TOP, R.id.video_map_icon_cons, ConstraintSet.TOP);

        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.START);
        constraintSet.clear(R.id.video_fullscreen_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.START, R.id.video_talk_icon_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.BOTTOM, R.id.video_talk_icon_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.video_fullscreen_icon_cons, ConstraintSet.TOP, R.id.video_talk_icon_cons, ConstraintSet.TOP);

        constraintSet.clear(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.horizontalScrollView_cons, ConstraintSet.BOTTOM, mVideoChannelView.getId(), ConstraintSet.TOP);

        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.TOP);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START);
        constraintSet.clear(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.video_checkbox_linearlayout_cons, ConstraintSet.BOTTOM, R.id.video_mute_icon_cons, ConstraintSet.TOP, DensityUtil.dip2px(this, 16.0f));

        constraintSet.applyTo(mParentLayout);

        mVideoChannelView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        mVideoChannelView.setVisibility(View.VISIBLE);
        mFullScreenIv.setVisibility(View.VISIBLE);
        mVideoPortHeaderView.setVisibility(View.VISIBLE);
        mBackLandView.setVisibility(View.GONE);
        mOpenChannelView.setVisibility(View.GONE);
        mBackImageView.setImageResource(R.drawable.alarm_back);

        // Runs after the visibility resets so the top group and talk checkbox show again in
        // portrait.
        visibleTopView();
        mFragmentVideoView.onMyChangeVideoSize(-1, mCurrentVideoScale, 0.0f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetLandBackIcon(MsgEvent.ResetLandBackIcon backIcon) {
        // Chooses the same icon rule as changeToLandscape, using only the enlarge-map flag.
        mBackLandView.setImageResource(GlobalDataUtils.getInstance().isEnlargeMap() ? R.drawable.alarm_back_land : R.drawable.alarm_back);
    }
}
