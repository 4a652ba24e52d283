/*
 * Singleton facade that hands device-message callback registration and removal straight to
 * RMNetSDK, keeping no state and adding no checks of its own.
 */
package com.symetia.ceibaii.biz

import com.symetia.netdevice.STNetDeviceCallback
import com.symetia.rmmiddleware.RMNetSDK

/**
 * 设备消息回调管理类
 */
object SdkMsgUtils {

    /**
     *注册设备消息回调接口
     * @param callback: STNetDeviceCallback
     */
    fun registerDevMsgCallback(callback: STNetDeviceCallback) {
        RMNetSDK.registerDevMsgCallback(callback)
    }

    /**
     * 注销设备消息回调接口
     * @param callback: STNetDeviceCallback
     */
    fun unregisterDevMsgCallback(callback: STNetDeviceCallback) {
        RMNetSDK.unregisterDevMsgCallback(callback)
    }

}
