/*
 * Binds each service built on it to EventBus for its whole lifetime: it registers in onCreate and
 * unregisters in onDestroy. Subclass @Subscribe methods therefore get events only between those
 * two calls.
 */
package com.symetia.ceibaii.activity

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.symetia.ceibaii.eventbus.EventBusUtils
import com.symetia.ceibaii.utils.LogUtils

/**
 * Base Service
 *
 */
open class BaseService : Service() {

    private val mBinder: IBinder = LocalBinder()

    class LocalBinder : Binder()

    /**
     * Every bind returns the same LocalBinder, which has no members of its own, so it only marks
     * that the service is bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        registerEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEvent()
    }

    /**
     * 注册EventBus
     */
    private fun registerEvent() {
        LogUtils.d(TAG, "registerEvent")
        EventBusUtils.registerEventBus(this)
    }

    /**
     * 注销EventBus
     */
    private fun unRegisterEvent() {
        LogUtils.d(TAG, "unRegisterEvent")
        EventBusUtils.unRegisterEventBus(this)
    }


    private companion object {

        private val TAG: String = BaseService::class.java.simpleName
    }
}
