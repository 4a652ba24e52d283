/*
 * Retrofit declarations for reverse geocoding a position through Baidu, Google or OpenStreetMap,
 * each returning an Observable of that service's parsed reply. Nothing is sent until the
 * Observable is subscribed. Baidu and Google take the position as one "lat,lng" string plus a key,
 * while OpenStreetMap takes lat and lon as separate numbers.
 */
package com.symetia.ceibaii.network

import com.symetia.ceibaii.entity.BdMapResult
import com.symetia.ceibaii.entity.GoogleMapResult
import com.symetia.ceibaii.entity.OpenStreetResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 逆地理编码: a position's address from Baidu, Google or OpenStreetMap (HttpApi.createBd,
 * createGoogle, createOpenStreet)
 */
interface MapApi {

    /** location "lat,lng" */
    @GET("reverse_geocoding/v3/")
    fun getAddressFromBd(@Query("location") location: String, @Query("coordtype") coordtype: String = "wgs84ll",
                         @Query("output") output: String = "json", @Query("extensions_poi") pois: Int = 1,
                         @Query("ak") ak: String): Observable<BdMapResult>

    /** latlng "lat,lng" */
    @GET("maps/api/geocode/json")
    fun getAddressFromGoogle(@Query("latlng") latlng: String, @Query("key") key: String): Observable<GoogleMapResult>

    /**
     * The defaults ask for JSON at zoom 18 with addressdetails 2. Kotlin callers then pass only
     * lat and lon, and they must name them because they follow the defaulted parameters.
     */
    @GET("reverse")
    fun getAddressFromOpenStreet(@Query("format") format: String = "json", @Query("zoom") zoom: Int = 18,
                                 @Query("addressdetails") addressdetails: Int = 2, @Query("lat") lat: Double,
                                 @Query("lon") lon: Double): Observable<OpenStreetResult>
}
