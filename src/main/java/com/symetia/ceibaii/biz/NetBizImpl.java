package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.rmmiddleware.RMNetSDK;

/**
 * 消息服务器业务: the connection to the platform's message server, which brings the fleet's online
 * state, GPS and alarms.
 */
public class NetBizImpl implements IBaseBiz {
    private static final String TAG = NetBizImpl.class.getSimpleName();
    private static final NetBizImpl instance = new NetBizImpl();

    private NetBizImpl() {
    }

    public static NetBizImpl getInstance() {
        return instance;
    }

    /**
     * 连接消息服务器
     *
     * @return 0 on success
     */
    public int connectMSGServer(String ip, int port) {
        LogUtils.INSTANCE.d(TAG, "connectMSGServer " + ip + ":" + port);
        return RMNetSDK.connectMsgServer(ip, port);
    }

    /**
     * 平台链路TLS加密
     *
     * @param open 1 on, 0 off
     */
    public void setTlsEncrypt(int open) {
        RMNetSDK.setTlsEncrypt(open);
    }

    /**
     * 断开消息服务器
     */
    public int unInit() {
        RMNetSDK.disconnectMsgServer();
        return 0;
    }

    /**
     * 程序退出或重新登录前: drops the message server and the device login.
     */
    public void recycle() {
        unInit();
        if (mNetDevice.isLogin()) {
            mNetDevice.logout();
        }
    }
}
