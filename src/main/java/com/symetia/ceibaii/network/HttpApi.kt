package com.symetia.ceibaii.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 接口: the platform's web server, at the base URL that the login stores.
 */
class HttpApi {

    fun createCommon(): CommonApi = Retrofit.Builder()
        .baseUrl("$baseUrl/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(CommonApi::class.java)

    companion object {
        private var baseUrl = ""

        val instance = HttpApi()

        fun setBaseUrl(url: String) {
            baseUrl = url
        }
    }
}
