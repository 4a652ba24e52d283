/*
 * Chooses an IApiUtils implementation from the version type held by ServerVersionUtil. The 267
 * check runs before the wider 2.6.2-or-later check, and any version left unmatched gets
 * Api241Utils.
 */
package com.symetia.ceibaii.network.api

import com.symetia.ceibaii.tab.utils.ServerVersionUtil

/**
 * 接口 工具类，根据不同的后台服务器版本，返回不一样实现类
 *
 */
object ApiUtils {

    fun getApiUtils(): IApiUtils {

        when {
            ServerVersionUtil.isVersion267() -> return Api267Utils()
            ServerVersionUtil.isLater262() -> return Api262Utils()
            ServerVersionUtil.isVersion251() -> return Api251Utils()
        }
        return Api241Utils()
    }
}
