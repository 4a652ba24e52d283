package com.symetia.ceibaii.network

import com.symetia.ceibaii.common.HttpUrl
import com.symetia.ceibaii.map.entity.SystemConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 平台 web 服务的请求
 */
interface CommonApi {

    @GET(HttpUrl.SYSTEM_CONFIG)
    fun getSystemConfig(@Query("key") key: String): Observable<SystemConfig>
}
