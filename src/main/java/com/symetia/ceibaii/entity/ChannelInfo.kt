package com.symetia.ceibaii.entity

import java.io.Serializable

/**
 * 一个通道的预览状态: 通道号(0起), 是否播放, 开始播放的时间(毫秒, -1 为不可用通道)
 */
class ChannelInfo : Serializable {
    var channel: Int = 0
    var isPlay: Boolean = false
    var time: Long = 0
}
