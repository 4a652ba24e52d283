/*
 * Base for the video screens. onCreate sets the layout, binds views, clears the shared channel
 * state and then calls initViews and doBusiness in that order. doBusiness does nothing while
 * mConnectedCarInfoEntity is still null; otherwise it logs the device in off the main thread.
 * Channel visibility and selection are kept as bit masks with one bit per channel number,
 * alongside the map shared with the preview fragments. The two event bus handlers are empty hooks.
 */
package com.symetia.ceibaii.video.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.base.BaseActivity;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.utils.DensityUtil;
import com.symetia.ceibaii.utils.GlobalDataUtils;
import com.symetia.ceibaii.utils.PermissionsChecker;
import com.symetia.ceibaii.utils.VideoUtils;
import com.symetia.ceibaii.view.AspectRadioPopWnd;
import com.symetia.rmsurface.VideoSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频界面基类: 布局与绑定, 设备登录, 通道位, 分页圆点, 画面比例弹窗和权限检查.
 * 子类在 initViews 里得到设备(mConnectedCarInfoEntity), doBusiness 时登录它.
 */
public abstract class VideoActivity extends BaseActivity implements View.OnTouchListener,
        VideoSurfaceView.OnMyVideoSingleTapListener, AspectRadioPopWnd.OnAspectRadioClickListener {

    protected final CeibaiiApp mCeibaiiApp = CeibaiiApp.getInstance();
    protected final PermissionsChecker mPermissionsChecker = new PermissionsChecker();
    protected ConnectedCarInfoEntity mConnectedCarInfoEntity;
    /** 通道号 -> 预览状态, 与预览碎片共用 */
    protected Map<Integer, ChannelInfo> mVideoStatusMap = VideoUtils.getInstance().getVideoStatusMap();
    /**
     * Bit n set means channel n is selected; a long covers channels 0 to 63.
     */
    protected long mSelectedChannelBits;
    /**
     * Bit n set means channel n can be shown; isEnable reads it.
     */
    protected long mVisibleChannelBits;
    protected int mChannelCount;
    /** 平铺时每页通道数: 4, 有小地图时 3 */
    protected int mPageChannelNum = 4;
    protected int mCurrentSeconds;
    protected int mCurrentSpeed;
    protected int mVideoChannelsHsvWidth;
    protected RelativeLayout[] mChannelRlyts;
    protected CheckBox[] mChannelCbs;
    protected TextView[] mChannelTvs;
    protected RelativeLayout[] mChannelLandRlyts;
    protected CheckBox[] mChannelLandCbs;
    protected TextView[] mChannelLandTvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        ButterKnife.bind(this);
        // 新界面重新登录设备: 还没有打开的通道
        mVideoStatusMap.clear();
        // Cleared together with the map, so the new screen starts with no stream recorded as open.
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null);
        initViews(savedInstanceState);
        // Runs after initViews, so the entity a subclass sets there is already in place.
        doBusiness(this);
    }

    public abstract int bindLayout();

    /**
     * 视频界面保持亮屏
     */
    public void initViews(Bundle savedInstanceState, View... views) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 登录设备; 失败时提示
     */
    public void doBusiness(Context context) {
        // Copied into a local, so the background call uses the entity as it was when doBusiness
        // ran.
        ConnectedCarInfoEntity entity = mConnectedCarInfoEntity;
        if (entity == null) {
            return;
        }
        // loginDevice runs on the io scheduler and its int code is handled on the main thread; the
        // subscription is registered through addSubscription.
        addSubscription(Observable.fromCallable(() -> LoginBizImpl.getInstance().loginDevice(entity.getId(), entity, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Any non-zero code counts as a failure; a successful login shows nothing.
                    if (result != 0) {
                        showToast(getString(R.string.video_device_login_fail));
                    }
                }));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CURRENT_SECONDS", mCurrentSeconds);
        outState.putInt("CURRENT_SPEED", mCurrentSpeed);
        outState.putInt("PAGE_CHANNEL_NUM", mPageChannelNum);
        // Copied into a HashMap, so the Bundle holds a snapshot that does not change as channels
        // open or close later.
        outState.putSerializable("VIDEO_STATUS_MAP", new HashMap<>(mVideoStatusMap));
        outState.putSerializable("ConnectedCarInfoEntity", mConnectedCarInfoEntity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionsChecker.onRequestPermissionsResult(permissions, grantResults);
    }

    public void registerEventBus() {
        EventBusUtils.INSTANCE.registerEventBus(this);
    }

    /** 通道可见 */
    protected boolean isEnable(int channel) {
        // With a mask of 0b1010, channels 1 and 3 are visible, because (0b1010 >> 1) & 1 is 1.
        return (mVisibleChannelBits >> channel & 1) == 1;
    }

    protected boolean isSelected(int channel) {
        return (mSelectedChannelBits >> channel & 1) == 1;
    }

    /**
     * @return 页数: 平铺时每页 mPageChannelNum 路, 单路时每页一路
     */
    protected int getPageNum(int channelCount, VideoFrameType frameType) {
        // Ceiling division: 9 channels at 4 per page gives (9 + 3) / 4 = 3 pages, and at 3 per
        // page gives (9 + 2) / 3 = 3; the single-frame view gives one page per channel.
        return frameType == VideoFrameType.GROUP ? (channelCount + mPageChannelNum - 1) / mPageChannelNum : channelCount;
    }

    /**
     * 每页一个圆点, 第一个选中
     */
    protected void addDotViews(RadioGroup radioGroup, int pageNum) {
        // Drops the old dots first, so repeated calls do not add to them.
        radioGroup.removeAllViews();
        // 8dp in pixels; each dot also gets half of that as left and right margins, so
        // neighbouring dots sit 8dp apart.
        int size = DensityUtil.dip2px(this, 8.0f);
        for (int i = 0; i < pageNum; i++) {
            RadioButton dot = new RadioButton(this);
            dot.setButtonDrawable(R.drawable.video_dot);
            // The dots only show which page is open, so taps must not check them.
            dot.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            radioGroup.addView(dot, params);
        }
        // With zero pages there is no first child to check.
        if (pageNum > 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    protected void showAspectRadioPopWnd(View anchor) {
        // This activity serves as both the context and the listener, so it receives the chosen
        // ratio through OnAspectRadioClickListener.
        new AspectRadioPopWnd(this, this).showAsDropDown(anchor);
    }

    /**
     * 以动画显示或隐藏 view; 动画期间 trigger 不可点
     */
    protected void setAnimation(Animation animation, int visibility, View view, View trigger) {
        view.setVisibility(visibility);
        view.startAnimation(animation);
        // The trigger stays disabled for the animation's duration, so a second tap cannot start
        // another animation halfway through; the delayed post enables it again.
        trigger.setEnabled(false);
        view.postDelayed(() -> trigger.setEnabled(true), animation.getDuration());
    }

    /**
     * 单击的通道成为当前通道 (重建画面时的焦点)
     */
    @Override
    public void onMyVideoSingleTap(int channel) {
        GlobalDataUtils.getInstance().setCurrentChannel(channel);
    }

    /**
     * 点击照常处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** 子类显示自己的进度视图 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFragmentProgressBarDialog(MsgEvent.ShowVideoDialog showDialog) {
    }

    /**
     * Neither handler receives events until a subclass calls registerEventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissFragmentProgressBarDialog(MsgEvent.HideVideoDialog hideVideoDialog) {
    }
}
