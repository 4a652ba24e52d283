/*
 * Holds one process-wide server version type. setVersionType parses a dotted version string into a
 * three-digit code and copies that code into ServerUtils. The is... methods compare against this
 * code so callers such as the API and talk code can branch on the server version.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.ceibaii.utils.ServerUtils
import com.symetia.rmmapdemo.utils.StringUtil

object ServerVersionUtil {

    /**
     * Stays at 241 until setVersionType parses a string successfully; every query method below
     * reads it.
     */
    private var versionType = 241

    fun setVersionType(version: String) {

        // A short string such as "2.6.7" (5 characters) is ignored and keeps the previous type.
        if (StringUtil.isEmpty(version) || version.length < 9) {
            return
        }

        val year: Int
        val month: Int
        val day: Int

        val split = version.split("\\.".toRegex())
        // Fewer than three dot-separated parts also keep the previous type; a part that is not a
        // number makes toInt throw NumberFormatException.
        if(split.size < 3) return
        year = split[0].toInt()
        month = split[1].toInt()
        day = split[2].toInt()

        // First match wins, e.g. 2.6.7 also meets the 264 and 262 rules but yields 267; 3.1.0
        // yields 310 and 3.2.1 or any later version (4.0.0 too) yields 321.
        versionType = when {
            (year > 3 || year == 3 && (month > 2 || month == 2 && day >= 1)) -> 321
            (year == 3 && month > 0) -> 310
            (year == 2 && month == 6 && day >= 7) -> 267

            (year == 2 && month == 6 && day >= 4) -> 264

            (year == 2 && (month == 6 && day >= 2 || month > 6)) -> 262
            (year == 2 && (month == 5 && day >= 2 || month == 6)) -> 251
            else -> 241
        }
        // Reached only after a successful parse, so ServerUtils always holds the same value as
        // this object.
        ServerUtils.getInstance().setVersionType(versionType)
    }

    /**
     * 3.1.0及以上
     */
    fun isCb3Server() = versionType >= 310


    /**
     * 大于2.4.1
     */
    fun isLater241() = versionType > 241

    /**
     * 2.6.2及以上
     */
    fun isLater262() = versionType >= 262

    /**
     * 使用3.2.1
     */
    fun isVersion321() = versionType == 321

    /**
     * 使用2.5.1
     */
    fun isVersion251() = versionType == 251

    /**
     * 使用2.6.4
     */
    fun isVersion264() = versionType == 264

    /**
     * 使用2.6.7
     */
    fun isVersion267() = versionType == 267

}
