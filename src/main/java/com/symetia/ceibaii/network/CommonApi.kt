/*
 * Retrofit interface for the platform web service; each call sends a key as the query parameter
 * "key" and returns an RxJava Observable. The vehicle-detail calls also send the device id as
 * "terid" and wrap their payload in DetailResult, whose data may be null. Paths are HttpUrl
 * constants, resolved against the base URL of the Retrofit instance that creates this interface.
 */
package com.symetia.ceibaii.network

import com.symetia.ceibaii.common.HttpUrl
import com.symetia.ceibaii.map.entity.DayTrip
import com.symetia.ceibaii.map.entity.DetailResult
import com.symetia.ceibaii.map.entity.IoState
import com.symetia.ceibaii.map.entity.LastTrip
import com.symetia.ceibaii.map.entity.Location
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

    /** 车辆详情: 位置 */
    @GET(HttpUrl.DETAIL_GPS)
    fun getGpsDetail(@Query("key") key: String, @Query("terid") terid: String): Observable<DetailResult<Location>>

    /** 车辆详情: 最近行程 */
    @GET(HttpUrl.DETAIL_LAST_TRIP)
    fun getLastTrip(@Query("key") key: String, @Query("terid") terid: String): Observable<DetailResult<LastTrip>>

    /** 车辆详情: 当天行程 */
    @GET(HttpUrl.DETAIL_DAY_TRIP)
    fun getDayTrip(@Query("key") key: String, @Query("terid") terid: String): Observable<DetailResult<DayTrip>>

    /** 车辆详情: IO 状态 */
    @GET(HttpUrl.DETAIL_IO_STATE)
    fun getIoState(@Query("key") key: String, @Query("terid") terid: String): Observable<DetailResult<List<IoState>>>
}
