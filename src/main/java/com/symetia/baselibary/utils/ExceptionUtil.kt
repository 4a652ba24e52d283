package com.symetia.baselibary.utils

/**
 * 异常工具类
 * 打印异常信息
 *
 */
object ExceptionUtil {

    private val TAG = ExceptionUtil::class.java.simpleName

    /**
     * 打印异常信息
     * @param tag 日志输出标签
     * @param printMsg 打印信息
     * @param throwable {@link Throwable} 异常类
     */
    fun printStackTrace(tag: String = "", printMsg: String = "", throwable: Throwable? = null) {
        // An empty tag falls back to TAG. An empty printMsg falls back to the throwable's
        // localized message, which logs as "null" when throwable is null.
        LogManager.e(if (tag.isNotEmpty()) tag else TAG, if (printMsg.isNotEmpty()) printMsg else throwable?.localizedMessage.toString())
    }

    fun printStackTrace(tag: String, printMsg: String) {
        LogManager.e(tag, printMsg)
    }
}
