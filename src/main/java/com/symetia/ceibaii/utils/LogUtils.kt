package com.symetia.ceibaii.utils

import android.util.Log

/**
 * 日志工具: the app's log, on android.util.Log.
 */
object LogUtils {
    /**
     * False silences every level.
     */
    var isDebug = true

    fun d(tag: String?, msg: String?) {
        if (isDebug) Log.d(tag, msg.toString())
    }

    fun d(msg: String?) = d(LogUtils::class.java.simpleName, msg)

    fun e(tag: String?, msg: String?) {
        if (isDebug) Log.e(tag, msg.toString())
    }
}
