/*
 * Gson-mapped alarm record in which each Kotlin property is bound to a lowercase JSON key through
 * @SerializedName. Every property has a non-null default, so a key absent from the JSON leaves an
 * empty string or zero.
 */
package com.symetia.ceibaii.datacenter.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets whole alarm objects go through Java object serialization, and the default
 * values come from its no-argument construction.
 */
class AlarmNewEntity : Serializable {
    //车辆唯一标识
    @SerializedName(value = "terid")
    var terId:String=""

    //报警类型
    @SerializedName(value = "alarmtype")
    var alarmType:Int=0

    //是否关联证据
    @SerializedName(value = "eid")
    var evidenceId:String=""

    @SerializedName(value = "alarmid")
    var alarmId:String=""

    @SerializedName(value = "alarmdesc")
    var alarmDesc:String=""

    //报警纬度
    @SerializedName(value = "gpslat")
    var gpsLat:Double=0.0

    //报警经度
    @SerializedName(value = "gpslng")
    var gpsLng:Double=0.0

    //速度
    @SerializedName(value = "speed")
    var speed:Float=0f

    //方向
    @SerializedName(value = "direction")
    var direction:Int=0

    //报警时间
    @SerializedName(value = "alarmtime")
    var alarmTime:String=""

    //处理状态
    @SerializedName(value = "dealtype")
    var dealType:Int=0

    //处理人
    @SerializedName(value = "dealuser")
    var dealUsr:String=""

    //更新时间
    @SerializedName(value = "dealtime")
    var dealTime:String=""
}
