/*
 * Builds the version text shown to users from a fixed code and name: the name, then a date
 * formatted from the code's first eight digits. For example, 2022122703 supplies "20221227" to the
 * formatter.
 */
package com.symetia.ceibaii.setting.utils

import com.symetia.rmmapdemo.utils.DateUtils

object SettingUtils {

    /**
     * 获取app版本号
     */
    fun getAppVersionStr(): String {
        val versionCode = 2022122703
        val versionName = "3.1.9"

        var nowVersionStr = versionCode.toString()
        // A code shorter than eight digits has no date part, so the raw code is returned.
        if (nowVersionStr.length < 8) {
            //版本号异常
            return nowVersionStr
        }
        //版本号前8位为日期
        val dateStr = DateUtils.getInstance().formatDateTimeByHmsToDay(nowVersionStr.substring(0, 8))
        return String.format("%s (%s)", versionName, dateStr)
    }

}
