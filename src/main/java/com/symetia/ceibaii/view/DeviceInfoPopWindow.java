/*
 * Shows a full-width popup at the bottom of the screen with one vehicle's latest GPS fix (name,
 * speed, time, alarm, group and a looked-up street address) plus buttons for playback, text
 * message, photo capture, intercom, live video and details. The constructor stores the fix and a
 * server-version flag, and init then builds the window, rebuilds the vehicle's info entity from
 * its id and wires every view. updateView can be called again with newer fixes to refresh the text
 * and, when allowed, start a new address lookup. Each lookup's Disposable is held in one field and
 * disposed when a newer lookup starts or the popup is dismissed. Button actions go to a listener
 * that the caller sets.
 */
package com.symetia.ceibaii.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.map.view.FragmentDetailDialog;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.ceibaii.utils.UnitUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BasePopupWindow: wraps its getAddressFromMap and dismiss, and fills in its three
 * provider-specific address lookups below.
 */
public class DeviceInfoPopWindow extends BasePopupWindow {

    private static final String TAG = DeviceInfoPopWindow.class.getSimpleName();
    // 上下文
    private final AppCompatActivity mContext;
    /**
     * Root of the inflated layout; every findViewById in this class searches under it, so it must
     * be set before initViews runs.
     */
    private View view;
    // 时间
    private TextView timeTextView;
    // 速度
    private TextView speedTextView;
    // 位置
    private TextView mLocationText;
    // 报警类型
    private TextView alarmTextView;
    // 报警类型的父组件 控制是否需要显示
    private LinearLayout alarmLayout;


    // 车辆信息
    private ConnectedCarInfoEntity infoEntity;
    /**
     * Replaced by each updateView call; click handlers read this field when clicked, so they see
     * the latest fix rather than the one passed to the constructor.
     */
    private RMGPSData rmgpsData;

    /**
     * Read once in the constructor; it gates the playback, text-message and intercom buttons for
     * the popup's whole life.
     */
    private final boolean isNewServer;
    private final UserPower userPower = UserPower.getInstance();


    /**
     * Both fields are assigned before init because initViews reads rmgpsData and isNewServer.
     */
    public DeviceInfoPopWindow(AppCompatActivity context, RMGPSData rmgpsData) {
        this.mContext = context;
        this.rmgpsData = rmgpsData;
        this.isNewServer = ServerUtils.getInstance().isLater241();
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, which is why the lint warning is suppressed: the root's layout
        // params are ignored, so width and height are set explicitly below.
        view = inflater.inflate(R.layout.activity_layout_map_pop_window, null);
        /* 获取屏幕的尺寸 */
        DisplayMetrics metrics = new DisplayMetrics();
        // The popup takes the full screen width in pixels, while its height wraps the content.
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 屏幕宽度
        int width = metrics.widthPixels;

        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.deviceInfoPopWindow);
        update();
        // Built once from the initial vehicle id and never rebuilt by updateView; isOffLine reads
        // it without a null check, so it must not be null when a button is tapped.
        infoEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(rmgpsData.mVehicleID);
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();
        preferencesUtil.getSpeedUnit();

        initViews();
    }

    /**
     * The id must exist in the inflated layout, otherwise findViewById returns null and
     * setVisibility throws.
     */
    private void setViewVisibility(int viewId, boolean isShow) {
        view.findViewById(viewId).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * New servers use the device-playback permission; older servers show playback only when the
     * tab config reports the old version and also enables device playback.
     */
    private boolean isShowPlaybackView() {
        return isNewServer ? userPower.isDevicePlay() :
                VersionHolder.INSTANCE.getTab().isOldVersion() &&
                        VersionHolder.INSTANCE.getTab().showDevicePlay();
    }

    private void initViews() {
        // 标题
        TextView title = view.findViewById(R.id.pop_title);
        // Names longer than 15 characters drop to 15sp so they fit; a 16-character name gets 15sp,
        // and a null or 15-character name gets 22sp.
        if (rmgpsData.mVehicleName != null && rmgpsData.mVehicleName.length() > 15) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }
        title.setText(rmgpsData.mVehicleName);
        // 速度
        speedTextView = view.findViewById(R.id.pop_speed_content);

        // Text message and intercom also need the newer server, not just the permission.
        setViewVisibility(R.id.rl_real_video, userPower.isRealTimeVideo());
        setViewVisibility(R.id.lay_pop_playback, isShowPlaybackView());
        setViewVisibility(R.id.lay_pop_issued, isNewServer && userPower.isSendMsg());
        setViewVisibility(R.id.lay_pop_capture, userPower.isCapturePicture());
        setViewVisibility(R.id.lay_pop_intercom, isNewServer && userPower.isTalk());

        // 报警
        alarmTextView = view.findViewById(R.id.pop_alarmtype_content);
        alarmLayout = view.findViewById(R.id.alarmtime_layout);

        // 时间
        timeTextView = view.findViewById(R.id.pop_time_content);
        //分组
        TextView groupTextView = view.findViewById(R.id.pop_group_content);
        //定位
        mLocationText = view.findViewById(R.id.pop_location_content);
        // Called with true so the address lookup starts even though the popup is not yet showing;
        // every field updateView touches is already assigned above.
        updateView(true, rmgpsData);
        //回放
        LinearLayout mPlayBack = view.findViewById(R.id.lay_pop_playback);
        // Offline devices get a toast and nothing else; otherwise the popup closes before the
        // listener gets the info entity and the current fix time.
        mPlayBack.setOnClickListener(v -> {
            if (dealOffLine()) return;
            dismissPwd();
            if (null != onDeviceInfoPopWndListener) {
                onDeviceInfoPopWndListener.onPlayBack(infoEntity, rmgpsData.mGpsTime);
            }
        });
        //消息
        LinearLayout mIssued = view.findViewById(R.id.lay_pop_issued);
        // Unlike playback and live video, sending text keeps the popup open.
        mIssued.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (null != onDeviceInfoPopWndListener) {
                onDeviceInfoPopWndListener.onSendText(infoEntity);
            }
        });
        //拍照
        LinearLayout mCapture = view.findViewById(R.id.lay_pop_capture);
        mCapture.setOnClickListener(v -> {
            if (dealOffLine()) return;
            if (null != onDeviceInfoPopWndListener) {
                onDeviceInfoPopWndListener.onCapture(infoEntity);
            }
        });
        // This runs after the permission check above: the CB3 server hides the capture button,
        // other servers show it only with the capture permission.
        if (ServerUtils.getInstance().isCb3Server()) {
            mCapture.setVisibility(View.GONE);
        } else {
            mCapture.setVisibility(userPower.isCapturePicture() ? View.VISIBLE : View.GONE);
        }
        //对讲
        LinearLayout mIntercom = view.findViewById(R.id.lay_pop_intercom);
        // Intercom skips the offline check. It disables the button before calling the listener and
        // passes the button along, because nothing in this class enables it again; with no
        // listener the button stays enabled.
        mIntercom.setOnClickListener(v -> {
            if (null != onDeviceInfoPopWndListener) {
                mIntercom.setEnabled(false);
                onDeviceInfoPopWndListener.onTalk(mIntercom, infoEntity);
            }
        });
        //预览
        Button mVideoView = view.findViewById(R.id.btn_realtime_play);
        mVideoView.setOnClickListener(v -> {
            if (dealOffLine()) return;
            // Publishes the current fix through a shared static before the popup closes and the
            // listener starts the video.
            Constant.currentRmgpsData = rmgpsData;
            dismissPwd();
            if (null != onDeviceInfoPopWndListener) {
                onDeviceInfoPopWndListener.onRealTimeVideo(infoEntity);
            }
        });
        //点击上方的空白+自带的标识区域，消失popwindow
        view.findViewById(R.id.tv_marker_top_empty).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_empty click");
            dismiss();
            dismissMarker();
        });
        view.findViewById(R.id.tv_marker_top_view).setOnClickListener(v -> {
            LogUtils.INSTANCE.d(TAG, "tv_marker_top_view click");
            dismiss();
            dismissMarker();
        });
        // 是否显示分组信息
        view.findViewById(R.id.group_layout).setVisibility(VersionHolder.INSTANCE.getMap().showGroup() ? View.VISIBLE : View.GONE);
        groupTextView.setText(StringUtil.INSTANCE.isEmpty(rmgpsData.mGroupName) ? "" : rmgpsData.mGroupName);
        // The detail entry appears only on a version-321 server whose map config enables vehicle
        // details.
        view.findViewById(R.id.pop_vehicle_detail).setVisibility(
                ServerUtils.getInstance().isVersion321() && VersionHolder.INSTANCE.getMap().showVehicleDetail() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pop_vehicle_detail).setOnClickListener(v -> {
            dismiss();
            dismissMarker();
            showDetailDialog();
        });
    }

    private void dismissMarker() {
        EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.DismissMarker());
    }

    /**
     * Returns true after showing the offline toast; callers then return at once and skip their
     * action.
     */
    private boolean dealOffLine() {
        if (isOffLine()) {
            showToast(mContext.getResources().getString(R.string.map_tip_offline));
            return true;
        }
        return false;
    }

    /**
     * 设备是否离线
     *
     * @return true 离线；false 在线
     */
    private boolean isOffLine() {
        // An online state of 0 counts as offline; any other value counts as online.
        return infoEntity.getOlState() == 0;
    }

    private void showToast(String msg) {
        ToastUtils.getInstance().showToast(mContext, msg);
    }

    /**
     * 更新界面
     */
    public void updateView(boolean updateLocationFlag, RMGPSData rmgpsData) {
        // Stored first so click handlers and the location check below use the new fix.
        this.rmgpsData = rmgpsData;
        String speed = UnitUtils.INSTANCE.getLastSpeedStr(mContext, rmgpsData.mSpeed);
        // These fields are only null before initViews assigns them, so an early call refreshes
        // nothing.
        if (speedTextView != null && timeTextView != null && alarmLayout != null) {
            // post queues each change on the view's UI thread rather than setting the text
            // directly.
            speedTextView.post(() -> speedTextView.setText(speed));
            timeTextView.post(() -> timeTextView.setText(rmgpsData.mGpsTime));
            alarmLayout.post(() -> {
                if (rmgpsData.isHasAlarm) {
                    alarmLayout.setVisibility(View.VISIBLE);
                    alarmTextView.setText(rmgpsData.mAlarmName);
                } else {
                    alarmLayout.setVisibility(View.GONE);
                }
            });

            // Addresses are shown only on version-321 servers with reverse geocoding enabled;
            // otherwise the location row is hidden.
            if (ServerUtils.getInstance().isVersion321() && VersionHolder.INSTANCE.getMap().showAddressReverseGeoCoding()) {
                // Later updates start a lookup only while the popup is showing, so fixes that
                // arrive while it is hidden cost no network call.
                if (updateLocationFlag || this.isShowing()) {
                    // Skips a missing point and the exact 0,0 position; a point at latitude 0 and
                    // longitude 10 is still looked up.
                    if (rmgpsData.mRMGPSPoint != null && !(0 == rmgpsData.mRMGPSPoint.latitude && 0 == rmgpsData.mRMGPSPoint.longitude)) {
                        // Order matters: the lookups below read latitude at index 0 and longitude
                        // at index 1.
                        List<Double> list = new ArrayList<>();
                        list.add(rmgpsData.mRMGPSPoint.getLatitude());
                        list.add(rmgpsData.mRMGPSPoint.getLongitude());
                        getAddressFromMap(list);
                    }
                }
            } else {
                view.findViewById(R.id.location_layout).setVisibility(View.GONE);
            }
        }
    }

    public void showPopupWindow(View parent) {
        // 弹出在底部
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPwd() {
        dismiss();
    }

    /**
     * Stays null until set; every handler that uses it checks for null first.
     */
    private OnDeviceInfoPopWndListener onDeviceInfoPopWndListener;

    public void setOnDeviceInfoPopWndListener(
            OnDeviceInfoPopWndListener onDeviceInfoPopWndListener) {
        this.onDeviceInfoPopWndListener = onDeviceInfoPopWndListener;
    }

    public interface OnDeviceInfoPopWndListener {
        void onPlayBack(ConnectedCarInfoEntity info, String gpsTime);

        void onSendText(ConnectedCarInfoEntity info);

        void onCapture(ConnectedCarInfoEntity info);

        void onTalk(View view, ConnectedCarInfoEntity info);

        void onRealTimeVideo(ConnectedCarInfoEntity info);
    }

    /**
     * Holds only the most recent address lookup, so disposing it cancels any request still
     * running.
     */
    private Disposable mAddressDisposable;

    /**
     * Disposing after the window closes stops a late result from writing into a popup that is no
     * longer visible.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // An address lookup still in flight ends with the popup.
        disposeAddressLookup();
    }

    private void disposeAddressLookup() {
        if (mAddressDisposable != null && !mAddressDisposable.isDisposed()) {
            mAddressDisposable.dispose();
        }
    }

    @Override
    public void getAddressFromMap(List<Double> list) {
        disposeAddressLookup();
        super.getAddressFromMap(list);
    }

    @Override
    public void getAddressFromBd(List<Double> list, String key) {
        mAddressDisposable = HttpApi.Companion.getInstance().createBd()
                .getAddressFromBd(String.format("%s,%s", list.get(0) + "", list.get(1) + ""), "wgs84ll", "json", 1, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mLocationText.setText(StringUtil.INSTANCE.isEmpty(result.getResult().getFormatted_address()) ?
                                result.getMessage() : result.getResult().getFormatted_address()),
                        throwable -> mLocationText.setText(mContext.getString(R.string.playback_connect_fail)));
    }

    @Override
    public void getAddressFromGoogle(List<Double> list, String key) {
        // Sends the point as "lat,lon"; shows the first result's formatted address, or the error
        // message when the result list is empty.
        mAddressDisposable = HttpApi.Companion.getInstance().createGoogle()
                .getAddressFromGoogle(String.format("%s,%s", list.get(0) + "", list.get(1) + ""), key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mapResult -> {
                            if (mapResult.getResults().isEmpty()) {
                                mLocationText.setText(mapResult.getError_message());
                            } else {
                                mLocationText.setText(mapResult.getResults().get(0).getFormatted_address());
                            }
                        },
                        throwable -> mLocationText.setText(mContext.getString(R.string.playback_connect_fail)));
    }

    @Override
    public void getAddressFromOpenStreet(List<Double> list) {
        mAddressDisposable = HttpApi.Companion.getInstance().createOpenStreet()
                .getAddressFromOpenStreet("json", 18, 2, list.get(0), list.get(1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (StringUtil.INSTANCE.isEmpty(result.getDisplay_name())) {
                                mLocationText.setText(result.getError());
                            } else {
                                mLocationText.setText(result.getDisplay_name());
                            }
                        },
                        throwable -> mLocationText.setText(mContext.getString(R.string.playback_connect_fail)));
    }

    /**
     * Opens the detail dialog for the entity built in init, using the activity's support fragment
     * manager.
     */
    private void showDetailDialog() {
        FragmentDetailDialog.Companion.getInstance(infoEntity).show(mContext.getSupportFragmentManager(), "FragmentDetailDialog");
    }
}
