/*
 * Lets the user pick a camera channel of a connected vehicle and take a remote snapshot from it.
 * The constructor resolves the car entity from the device id, then builds and shows a Dialog
 * holding the channel list. Confirm starts captureTaskBymap. With load balancing off, it uses the
 * car's stored transmit address. Otherwise it first asks the balance server for one. Both paths
 * end in loginDeviceAndCapture, which chains device login, snapshot and logout with RxJava and
 * opens the save window on success. The channel field is shared by the list click handler, the
 * snapshot call and the image file name.
 */
package com.symetia.ceibaii.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.MarkerUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.common.STResponseData;
import com.symetia.rmmapdemo.utils.FileUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureWindow extends PopupWindow {

    private final MainActivity mMainActivity;
    private final String carLicense;
    /**
     * Bit mask of visible channels: bit i set lists channel i + 1. For example, 5 (binary 101)
     * with four device channels lists channels 1 and 3.
     */
    private final int mVisibleChannel;

    private Dialog mCaptureDialog;
    private final String deviceId;
    /**
     * One-based channel number, which the snapshot call turns into a zero-based index with channel
     * - 1. It stays 1 if the mask lists no channel.
     */
    private int channel = 1;
    /**
     * Shown when capture starts and dismissed on success, on a chain error and on load-balance
     * failure.
     */
    private final FragmentProgressBarDialog mFragmentProgressBarDialog = FragmentProgressBarDialog.getInstance();
    private final ConnectedCarInfoEntity mConnectedCarTaskEntity;
    private final LoginBizImpl loginBiz = LoginBizImpl.getInstance();

    private final Gson gson = new Gson();

    public CaptureWindow(Context mContext, String carLicense, String deviceId, int channelCount) {
        mMainActivity = (MainActivity) mContext;
        this.carLicense = carLicense;
        this.deviceId = deviceId;
        this.mVisibleChannel = channelCount;
        mConnectedCarTaskEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(deviceId);
        initView();
    }

    private void initView() {
        View capturePopView = mMainActivity.getLayoutInflater().inflate(R.layout.map_layout_capture_window, null);
        TextView titleView = capturePopView.findViewById(R.id.pop_mark_title);
        titleView.setText(this.carLicense);
        ListView capture_lv = capturePopView.findViewById(R.id.pop_capture_listview);
        List<ChannelInfo> mChannelList = new ArrayList<>();
        // The loop bound is the device's channel count, so mask bits at or above that count are
        // ignored.
        int count = MapTabUtils.Companion.get().checkChannelCount(this.deviceId);
        for (int i = 0; i < count; i++) {
            ChannelInfo channelInfo = new ChannelInfo();
            // Each bit of mVisibleChannel marks a visible channel
            int channelSign = mVisibleChannel >> (i) & 1;
            if (channelSign != 0) {
                channelInfo.setChannel(i + 1);
                mChannelList.add(channelInfo);
            }
        }
        // The list marks its first row as chosen, so that row's channel is the one taken.
        if (!mChannelList.isEmpty()) channel = mChannelList.get(0).getChannel();
        MapCaptureListAdapter mChannelListAdapter = new MapCaptureListAdapter(mMainActivity, mChannelList, "map_capture");
        capture_lv.setAdapter(mChannelListAdapter);
        // A click moves the adapter's highlight and the chosen channel together, so the
        // highlighted row is always the channel captured.
        capture_lv.setOnItemClickListener((adapterView, view, i, l) -> {
            mChannelListAdapter.setIndex(i);
            channel = mChannelList.get(i).getChannel();
            mChannelListAdapter.notifyDataSetChanged();
        });
        TextView submitBtn = capturePopView.findViewById(R.id.map_mark_confirm);
        TextView cancel = capturePopView.findViewById(R.id.map_mark_cancel);
        mCaptureDialog = new Dialog(mMainActivity, R.style.DialogStyle);
        mCaptureDialog.setContentView(capturePopView);
        Window window = mCaptureDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕分辨率
        //通过WindowManager获取
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The dialog is 90% of screen width, for example 972 px on a 1080 px wide screen.
        params.width = (int) (screenWidth * 0.9);
        // Outside touches don't close the dialog. Only the cancel button or a successful capture
        // does.
        mCaptureDialog.setCanceledOnTouchOutside(false);
        mCaptureDialog.show();
        submitBtn.setOnClickListener(view -> captureTaskBymap());

        cancel.setOnClickListener(view -> mCaptureDialog.cancel());
    }

    /**
     * The progress dialog is shown first, because both branches finish asynchronously. A missing
     * gtBalance or enable == 0 means load balancing is off.
     */
    private void captureTaskBymap() {
        // 显示等待弹框
        mFragmentProgressBarDialog.show(mMainActivity.getSupportFragmentManager(), "MapCapture");
        BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        if (balanceServer.gtBalance == null || balanceServer.gtBalance.enable == 0) {
            String transmitIp = mConnectedCarTaskEntity.getTransmitIp();
            int transmitPort = mConnectedCarTaskEntity.getTransmitPort();
            loginDeviceAndCapture(transmitIp, transmitPort);
        } else {
            loadBalanceToLogin(balanceServer);
        }
    }

    /**
     * The image path is fixed before login, so the snapshot writes to, and the save window later
     * opens, the same file. The chosen address is written into the entity because loginDevice
     * reads it from there. loginObs has no scheduler of its own and runs on IO through the outer
     * subscribeOn. Errors use NullPointerException only to carry the localized message that the
     * error handler toasts.
     */
    private void loginDeviceAndCapture(String transmitIp, int transmitPort) {
        String imgPath = createCaptureImgPath(carLicense);
        mConnectedCarTaskEntity.setTransmitIp(transmitIp);
        mConnectedCarTaskEntity.setTransmitPort(transmitPort);
        // 登录设备
        final Observable<Integer> loginObs = Observable.fromCallable(() -> loginBiz.loginDevice(deviceId, mConnectedCarTaskEntity, null));
        // 抓图
        final Observable<STResponseData> snapShotObs = Observable.fromCallable(() -> IBaseBiz.mNetDevice.netSnapShot(channel - 1, imgPath)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // 登出设备
        Observable<Boolean> logoutObs = Observable.fromCallable(() -> loginBiz.logout(null)).subscribeOn(Schedulers.io());
        // A non-zero login result ends the chain at once, with no snapshot and no logout.
        loginObs.flatMap((Function<Integer, ObservableSource<?>>) resultData -> {
            if (resultData != 0) {
                return Observable.error(new NullPointerException(mMainActivity.getString(R.string.preview_connect_device_fail)));
            }
            return snapShotObs;
        }).flatMap(result -> {
            if (result instanceof STResponseData) {
                STResponseData stResponseData = (STResponseData) result;
                // A snapshot error logs out, then ends the chain with an error. On success, the
                // result window opens before logout runs.
                if (stResponseData.getError() != 0) {
                    return logoutObs.flatMap(loggedOut -> Observable.error(new NullPointerException(mMainActivity.getString(R.string.map_snapshot_tip_fail))));
                } else {
                    dealCaptureResult(imgPath, stResponseData);
                }
            }
            return logoutObs;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            LogUtils.INSTANCE.d("loginDeviceAndCapture", "Capture success");
        }, throwable -> {
            mFragmentProgressBarDialog.dismiss();
            ToastUtils.getInstance().showToast(mMainActivity, throwable.getLocalizedMessage());
        });
    }

    /**
     * Closes the progress and channel dialogs, then hands the saved path and licence to
     * MarkerUtils for the save window.
     */
    private void dealCaptureResult(String imgPath, STResponseData data) {
        mFragmentProgressBarDialog.dismiss();
        mCaptureDialog.cancel();
        MarkerUtils.getInstance().popCaptureSaveWindow(mMainActivity, imgPath, carLicense);
    }

    /**
     * A callback with what == 1, a body that fails to parse, or a response without data only
     * dismisses the progress dialog and shows no message. An empty gtip falls back to the stored
     * transmit IP, while the port always comes from the balance response.
     */
    private void loadBalanceToLogin(BalanceServer balanceServer) {
        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(), mConnectedCarTaskEntity.getId(), "", msg -> {
            if (1 == msg.getWhat()) {
                mFragmentProgressBarDialog.dismiss();
                return;
            }
            String msgStr = msg.getMsg();
            LoadBalance loadBalance;
            try {
                loadBalance = gson.fromJson(msgStr, LoadBalance.class);
            } catch (JsonSyntaxException e) {
                loadBalance = null;
            }
            if (null == loadBalance || null == loadBalance.getData()) {
                mFragmentProgressBarDialog.dismiss();
                return;
            }
            String gtip = loadBalance.getData().getGtip();
            loginDeviceAndCapture(StringUtil.INSTANCE.isEmpty(gtip) ? mConnectedCarTaskEntity.getTransmitIp() : gtip, loadBalance.getData().getGtport());
        });
    }

    /**
     * Builds base/appName/remote_snapshot/licence/, creating the folders if needed, plus a file
     * name from a yyyyMMddHHmmss timestamp and the current channel. For example, channel 2 gives
     * "<timestamp>_2.png". Timestamps have one-second resolution.
     */
    private String createCaptureImgPath(String carLicense) {
        String appName = CeibaiiApp.getInstance().getAppName();
        String dir = CeibaUtils.getFileBasePath(mMainActivity) + "/" + appName + "/remote_snapshot/" + carLicense;
        FileUtils.createDirs(dir);
        String fileName;
        SimpleDateFormat sdf;
        Date time = Calendar.getInstance().getTime();
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        fileName = sdf.format(time);
        return dir + "/" + fileName + "_" + channel + ".png";
    }

    /**
     * Shows the existing dialog again, keeping the earlier channel choice and list highlight.
     */
    public void showDialog() {
        mCaptureDialog.show();
    }

}
