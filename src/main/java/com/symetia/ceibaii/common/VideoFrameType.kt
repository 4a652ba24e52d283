package com.symetia.ceibaii.common

/**
 * 视频画面布局: GROUP 平铺(每页多路), SINGLE 单路; get() 是放进 Account 的值
 */
enum class VideoFrameType(private val type: Int) {
    GROUP(0),
    SINGLE(1);

    fun get(): Int = type
}
