/*
 * Starts the JPush SDK, logs the registration ID it reports and passes that ID on as a sticky
 * EventBus event. It also clears every JPush notification on request.
 */
package com.symetia.ceibaii.push.utils

import android.content.Context

import cn.jpush.android.api.JPushInterface

import com.symetia.baselibary.utils.LogManager
import com.symetia.rmmapdemo.entity.MessageEvent

import org.greenrobot.eventbus.EventBus

/**
 * 极光推送
 *
 */
object JPushUtils {
    private val TAG = JPushUtils::class.java.simpleName

    /**
     * 初始化
     */
    fun initJpush(context: Context) {
        JPushInterface.init(context)//初始化极光推送
        //设置调试模式
        JPushInterface.setDebugMode(true)
        val token = JPushInterface.getRegistrationID(context)
        LogManager.d(TAG, "Jpush init , token = $token")
        eventBusPostSticky(MessageEvent.PushToken(token))
    }

    private fun eventBusPostSticky(any: Any) {
        // postSticky keeps the latest event of this type on the default bus, so a subscriber that
        // registers after init still gets the token.
        EventBus.getDefault().postSticky(any)
    }

    /**
     * 清除所有通知栏信息
     */
    fun clearJPushMessage(context: Context){
        JPushInterface.clearAllNotifications(context)
    }

}
