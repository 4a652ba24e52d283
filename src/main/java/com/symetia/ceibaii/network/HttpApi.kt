package com.symetia.ceibaii.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 接口: the platform's web server, at the base URL that the login stores, and the
 * reverse geocoders.
 */
class HttpApi {

    fun createCommon(): CommonApi = retrofit("$baseUrl/").create(CommonApi::class.java)

    fun createBd(): MapApi = retrofit(bdMapUrl).create(MapApi::class.java)

    fun createGoogle(): MapApi = retrofit(googleMapUrl).create(MapApi::class.java)

    fun createOpenStreet(): MapApi = retrofit(openStreetUrl).create(MapApi::class.java)

    private fun retrofit(url: String): Retrofit = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    companion object {
        private var baseUrl = ""

        val instance = HttpApi()

        /** 逆地理编码服务地址 (runs and tests point them at the platform stand-in) */
        var bdMapUrl = "https://api.map.baidu.com/"
        var googleMapUrl = "https://maps.googleapis.com/"
        var openStreetUrl = "https://nominatim.openstreetmap.org/"

        fun setBaseUrl(url: String) {
            baseUrl = url
        }
    }
}
