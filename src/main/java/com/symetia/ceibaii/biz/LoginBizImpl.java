/*
 * A single instance drives login to the shared mNetDevice. loginDevice first registers the
 * optional message callback with SdkMsgUtils, then logs in with the transmit server address, port,
 * credentials and link type taken from the entity. logout unregisters the same callback before
 * logging out. setUseHttp only sets a global Constant flag.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.netdevice.STNetDeviceCallback;

/**
 * 设备登录业务
 */
public class LoginBizImpl implements IBaseBiz {
    private static final LoginBizImpl instance = new LoginBizImpl();

    private LoginBizImpl() {
    }

    public static LoginBizImpl getInstance() {
        return instance;
    }

    /**
     * 设备网关是否用 http (否则 https)
     */
    public void setUseHttp(boolean useHttp) {
        Constant.isUseHttp = useHttp;
    }

    /**
     * 登录设备 (转发服务器地址取自 entity)
     *
     * @param callback 设备消息回调, 可为 null
     * @return 0 成功
     */
    public int loginDevice(String deviceId, ConnectedCarInfoEntity entity, STNetDeviceCallback callback) {
        // Registered before login, so messages sent during the login reach the callback.
        if (callback != null) {
            SdkMsgUtils.INSTANCE.registerDevMsgCallback(callback);
        }
        return mNetDevice.login(entity.getTransmitIp(), entity.getTransmitPort(), entity.getUserName(),
                entity.getPassWord(), deviceId, entity.getLinkType());
    }

    /**
     * 登出设备: 码流、声音和对讲一并关闭
     */
    public boolean logout(STNetDeviceCallback callback) {
        if (callback != null) {
            SdkMsgUtils.INSTANCE.unregisterDevMsgCallback(callback);
        }
        // Reports success only when the device's logout returns 0.
        return mNetDevice.logout() == 0;
    }
}
