/*
 * Process-wide Application that, in onCreate, publishes itself as a static instance, prepares
 * shared preferences, binds to the app's own service by action, initializes the middleware and
 * then registers for push messages. The push provider is picked from VersionHolder flags, JPush or
 * Firebase, and the token it yields is saved through SharedPreferencesUtil. It also exposes the
 * video layout mode kept in a static Constant field and forwards recycle() to the network layer.
 */
package com.symetia.ceibaii.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.push.utils.JPushUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.manager.STManager;

public class CeibaiiApp extends Application {
    public static final boolean isDump = false;
    private static final String TAG = "CeibaiiApp";
    private static CeibaiiApp instance;
    /**
     * Held in a field so the same object given to bindService can be passed to unbindService in
     * onTerminate; its callbacks only log.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.INSTANCE.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.INSTANCE.d(TAG, "onServiceDisconnected");
        }
    };

    public static CeibaiiApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.INSTANCE.d(TAG, "onCreate()");
        // The instance is set here, so getInstance() returns null until onCreate has run.
        CeibaiiApp.instance = this;
        // Preferences are set up before initPushAndGetToken, which writes the token through
        // SharedPreferencesUtil.getInstance().
        SharedPreferencesUtil.initSharedPreference(this);

        startCeiba2Server();
        STManager.initMiddleWare();
        initPushAndGetToken();
    }

    private void startCeiba2Server() {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
        serviceIntent.setPackage("com.symetia.ceibaii");
        // The intent is matched by action but limited to this package; BIND_AUTO_CREATE has the
        // system create the service if needed, and the connection arrives later, asynchronously.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initPushAndGetToken() {
        // With push hidden for this version, neither provider is initialized and no token is
        // stored.
        if (!VersionHolder.INSTANCE.getSetup().showPush()) {
            return;
        }
        String token;
        // The Baidu map flag also selects JPush; otherwise FirebaseApp is initialized first, since
        // FirebaseInstanceId needs an initialized FirebaseApp.
        if (VersionHolder.INSTANCE.getLogin().showBaiduMap()) {
            //极光消息推送初始化
            JPushUtils.INSTANCE.initJpush(this);
            //获取设备的Registration id 唯一标识
            token = JPushInterface.getRegistrationID(getApplicationContext());
        } else {
            FirebaseApp.initializeApp(getApplicationContext());
            token = FirebaseInstanceId.getInstance().getToken();
        }
        LogUtils.INSTANCE.d(TAG, "initPushAndGetToken token = " + token);
        SharedPreferencesUtil.getInstance().setPushToken(token);
    }

    public void writeCrashLog() {
    }

    @Override
    public void onTerminate() {
        unbindService(mServiceConnection);
        LogUtils.INSTANCE.d(TAG, "onTerminate()");
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 程序退出前操作
     */
    public void recycle() {
        NetBizImpl.getInstance().recycle();
    }

    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    /**
     * 视频画面布局 (平铺/单路), 视频界面间共用
     */
    public VideoFrameType getVideoFrameType() {
        // The value lives in a static Constant field, so every screen sees the same layout
        // regardless of which object calls this.
        return Constant.mVideoFrameType;
    }

    public void setVideoFrameType(VideoFrameType videoFrameType) {
        Constant.mVideoFrameType = videoFrameType;
    }
}
