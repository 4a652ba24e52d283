/*
 * Shows a dialog that lists the channels of one device and takes a remote snapshot of the chosen
 * channel, saving it as a PNG. Confirm builds the image path and may first ask the load-balance
 * server for transmit and message addresses, which it writes into the car entity. It then logs
 * into the device on an IO thread. It either snaps at once, or first connects to the message
 * server and waits up to 60 s for the online message in deviceMsgCallback. Snapshot and logout run
 * as one chain, and a successful snapshot opens the save dialog. loginDeviceAndCapture builds the
 * snapshot and logout observables, so it must run before netSnapShotAndLogout.
 */
package com.symetia.ceibaii.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.base.BaseDialogFragment;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.biz.LoginBizImpl;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.biz.SdkMsgUtils;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.entity.ChannelInfo;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoadBalance;
import com.symetia.ceibaii.map.utils.MapTabUtils;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.ToastUtils;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.FileUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RemoteCaptureWindow_back extends BaseDialogFragment implements STNetDeviceCallback {
    private static final String TAG = RemoteCaptureWindow_back.class.getSimpleName();
    private final String carLicense;
    /**
     * Rebuilt from the device id; when the load-balance route is taken, its transmit and message
     * addresses are overwritten before login.
     */
    private final ConnectedCarInfoEntity mConnectedCarTaskEntity;
    private final FragmentProgressBarDialog mFragmentProgressBarDialog;
    /**
     * Bit mask of channels: bit i set means channel i + 1 is listed.
     */
    private final long mVisibleChannel;
    private final String deviceId;
    private final LoginBizImpl loginBiz;
    private final BalanceServer balanceServer;
    private final Gson gson = new Gson();

    /**
     * One-based channel chosen in the list; the SDK snapshot gets channel - 1, while the file name
     * uses it as is.
     */
    private int channel = 1;

    /**
     * Set on each confirm before login, then read by the snapshot call and handed to the save
     * dialog.
     */
    private String netSnapShotImgPath;
    /**
     * Both observables are built in loginDeviceAndCapture and only run when netSnapShotAndLogout
     * subscribes to them.
     */
    private Observable<STResponseData> captureObservable;
    private Observable<Boolean> logoutObservable;
    /**
     * Pending 60-second wait for the online message; it is disposed when the message arrives, when
     * it times out and when the view is destroyed.
     */
    private Disposable mConnectMsgServerTimeoutDisposable;

    public RemoteCaptureWindow_back(String carLicense, String deviceId, long mVisibleChannel) {
        loginBiz = LoginBizImpl.getInstance();
        this.mFragmentProgressBarDialog = FragmentProgressBarDialog.getInstance();
        this.carLicense = carLicense;
        this.deviceId = deviceId;
        this.mVisibleChannel = mVisibleChannel;
        this.balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        mConnectedCarTaskEntity = MapTabUtils.Companion.get().rebuildCarInfoEntityOfId(deviceId);
    }

    /**
     * Runs on confirm: shows the progress dialog and fixes the image path for the chosen channel.
     * It takes the load-balance route when the stored gtBalance is new-style, else it logs in with
     * the entity's stored addresses.
     */
    private void captureTaskBymap() {
        mFragmentProgressBarDialog.show(getActivity().getSupportFragmentManager(), "MapCapture");
        netSnapShotImgPath = createCaptureImgPath(carLicense);
        if (balanceServer.gtBalance != null && balanceServer.gtBalance.isNewBalance()) {
            // 请求地址
            loadBalanceToLogin(balanceServer);
        } else {
            loginDeviceAndCapture();
        }

    }

    /**
     * Only the login is subscribed here. A login result of 0 means success; any other code
     * dismisses the progress dialog and shows the connect-failure toast.
     */
    private void loginDeviceAndCapture() {
        Observable<Integer> loginObservable = Observable.fromCallable(() -> loginBiz.loginDevice(deviceId, mConnectedCarTaskEntity, null));
        // fromCallable reads channel when the chain runs, so channel 3 is sent to the SDK as index
        // 2.
        captureObservable = Observable.fromCallable(() -> IBaseBiz.mNetDevice.netSnapShot(channel - 1, netSnapShotImgPath))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        logoutObservable = Observable.fromCallable(() -> loginBiz.logout(null)).subscribeOn(Schedulers.io());
        loginObservable.subscribeOn(Schedulers.io()).subscribe(integer -> {
            if (integer != 0) {
                mFragmentProgressBarDialog.dismiss();
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.preview_connect_device_fail));
                return;
            }
            // Snaps right away unless the new-style balance is in use and the server is not the
            // 264 version; only in that case must the device first come online on the message
            // server.
            if (balanceServer.gtBalance == null || !balanceServer.gtBalance.isNewBalance() || ServerUtils.getInstance().isVersion264()) {
                netSnapShotAndLogout();
            } else {
                // 连接消息服务
                dealConnectMsgServerTimeout();
                // The timer starts before the connect call, so an online message that never comes
                // ends the wait after 60 s.
                NetBizImpl.getInstance().connectMSGServer(mConnectedCarTaskEntity.getMsgIp(), mConnectedCarTaskEntity.getMsgPort());
            }
        });
    }

    private void netSnapShotAndLogout() {
        // No online message is awaited from here on, so device messages are no longer wanted.
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        // A nonzero SDK error logs out, then ends the chain with the failure text as the message,
        // which the error handler shows. On success the save dialog opens before logout runs.
        captureObservable.flatMap(response -> {
            if (response instanceof STResponseData) {
                if (response.getError() != 0) {
                    return logoutObservable.flatMap(loggedOut -> Observable.error(new NullPointerException(getActivity().getString(R.string.map_snapshot_tip_fail))));
                }
                dealCaptureResult(netSnapShotImgPath, response);
            }

            return logoutObservable;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> LogUtils.INSTANCE.d("loginDeviceAndCapture", "Capture success"),
                        throwable -> {
                            // Dismissed here because dealCaptureResult, which closes it on
                            // success, did not run.
                            mFragmentProgressBarDialog.dismiss();
                            ToastUtils.getInstance().showToast(getActivity(), throwable.getLocalizedMessage());
                        });
    }

    /**
     * Disposes any earlier timer first, so repeated confirms leave a single pending wait. When it
     * fires on the main thread, it stops the progress, shows the failure toast and stops listening
     * for device messages.
     */
    private void dealConnectMsgServerTimeout() {
        disposeDisposable(mConnectMsgServerTimeoutDisposable);
        mConnectMsgServerTimeoutDisposable = Observable
                .timer(60 * 1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mFragmentProgressBarDialog.dismiss();
                    ToastUtils.getInstance().showToast(getActivity(), getActivity().getString(R.string.map_snapshot_tip_fail));
                    SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
                    disposeDisposable(mConnectMsgServerTimeoutDisposable);
                });
    }

    /**
     * Skips null (no wait started yet) and already disposed handles, so any caller may use it at
     * any point.
     */
    private void disposeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Closes the progress dialog and this window, then opens CaptureSaveDialogFragment with the
     * image path and the license.
     */
    private void dealCaptureResult(String netSnapShotImgPath, STResponseData data) {
        mFragmentProgressBarDialog.dismiss();
        this.dismiss();
        new CaptureSaveDialogFragment(netSnapShotImgPath, carLicense)
                .show(getActivity().getSupportFragmentManager(), "CaptureSaveDialogFragment");
    }

    /**
     * Registers for device messages before the request, because the online message is awaited
     * later in this flow. captureTaskBymap calls this only for new-style balance, so the type sent
     * is "LIVE".
     */
    private void loadBalanceToLogin(BalanceServer balanceServer) {
        SdkMsgUtils.INSTANCE.registerDevMsgCallback(this);
        ServerUtils.getInstance().loadBalance(balanceServer.gtBalance.baseUrl(),
                mConnectedCarTaskEntity.getId(),
                balanceServer.gtBalance.isNewBalance() ? "LIVE" : "", msg -> {
                    // A reply with what 1 ends the flow after dismissing the progress dialog,
                    // without a toast.
                    if (1 == msg.getWhat()) {
                        mFragmentProgressBarDialog.dismiss();
                        return;
                    }
                    String msgStr = msg.getMsg();
                    LoadBalance loadBalance;
                    try {
                        // Bad JSON is treated like an empty reply rather than throwing inside the
                        // callback.
                        loadBalance = gson.fromJson(msgStr, LoadBalance.class);
                    } catch (JsonSyntaxException e) {
                        loadBalance = null;
                    }
                    if (loadBalance == null || loadBalance.getData() == null) {
                        mFragmentProgressBarDialog.dismiss();
                        return;
                    }
                    String transmitIp = loadBalance.getData().getGtip();
                    // A blank gtip keeps the entity's current transmit IP, while the port and the
                    // message address are taken from the reply as given.
                    transmitIp = StringUtil.INSTANCE.isEmpty(transmitIp) ? mConnectedCarTaskEntity.getTransmitIp() : transmitIp;
                    mConnectedCarTaskEntity.setTransmitIp(transmitIp);
                    mConnectedCarTaskEntity.setTransmitPort(loadBalance.getData().getGtport());
                    mConnectedCarTaskEntity.setMsgIp(loadBalance.getData().getMsgip());
                    mConnectedCarTaskEntity.setMsgPort(loadBalance.getData().getMsgport());

                    // Login now uses the addresses just written into the entity.
                    loginDeviceAndCapture();
                });
    }

    /**
     * Called on each confirm, so the channel suffix is the chosen channel.
     * Result: <base>/<appName>/remote_snapshot/<license>/yyyyMMddHHmmss_<channel>.png.
     */
    private String createCaptureImgPath(String carLicense) {
        String appName = CeibaiiApp.getInstance().getAppName();
        String path = CeibaUtils.getFileBasePath(getActivity()) + "/" + appName + "/" + "remote_snapshot/" + carLicense;
        // Makes the license folder before the file path is returned.
        FileUtils.createDirs(path);
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String time = format.format(date);
        return path + "/" + time + "_" + channel + ".png";
    }

    /**
     * Only NMSG_REG_ONLINE acts: it stops the listener and the timer, then snaps and logs out. All
     * other types are only logged.
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType stNetDevMsgType, byte[] bytes, int i, int i1) {
        LogUtils.INSTANCE.d(TAG, "deviceMsgCallback stNetDevMsgType == " + stNetDevMsgType);
        if (stNetDevMsgType == STNetDevMsgType.NMSG_REG_ONLINE) {
            SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
            disposeDisposable(mConnectMsgServerTimeoutDisposable);
            netSnapShotAndLogout();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.map_layout_capture_window;
    }

    @Override
    public void initViews(View view) {
        TextView mCarLicense = view.findViewById(R.id.pop_mark_title);
        mCarLicense.setText(carLicense);
        ListView listview = view.findViewById(R.id.pop_capture_listview);
        List<ChannelInfo> list = new ArrayList<ChannelInfo>();
        // Lists only the channels whose bit is set; for example, a count of 4 and a mask of 10
        // (binary 1010) list channels 2 and 4.
        int channelCount = MapTabUtils.Companion.get().checkChannelCount(deviceId);
        for (int i = 0; i < channelCount; i++) {
            ChannelInfo info = new ChannelInfo();
            if (((mVisibleChannel >> i) & 1) != 0) {
                info.setChannel(i + 1);
                list.add(info);
            }
        }
        // The list marks its first row as chosen, so that row's channel is the one taken.
        if (!list.isEmpty()) channel = list.get(0).getChannel();

        MapCaptureListAdapter adapter = new MapCaptureListAdapter(getActivity(),
                list,
                "map_capture");
        listview.setAdapter(adapter);

        // The position indexes the same list, so channel follows the highlighted row.
        listview.setOnItemClickListener((parent, itemView, position, id) -> {
            adapter.setIndex(position);
            channel = list.get(position).getChannel();
            adapter.notifyDataSetChanged();
        });

        TextView confirm = view.findViewById(R.id.map_mark_confirm);
        TextView cancel = view.findViewById(R.id.map_mark_cancel);
        confirm.setOnClickListener(v -> captureTaskBymap());
        cancel.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Sets the size to 90% of the screen width and the full screen height; for example, a 1080
        // × 2340 screen gives 972 × 2340.
        getDialog().getWindow().setLayout((int) (width * 0.9), height);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the window is closed, neither the online message nor the time-out may act on it.
        SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(this);
        disposeDisposable(mConnectMsgServerTimeoutDisposable);
    }
}
