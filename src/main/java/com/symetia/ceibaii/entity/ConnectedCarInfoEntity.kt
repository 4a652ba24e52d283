package com.symetia.ceibaii.entity

import java.io.Serializable

/**
 * 连接车辆信息: what the video, talk, capture and detail screens need to reach one vehicle's
 * device, built from its tree node by MapTabUtils.
 */
class ConnectedCarInfoEntity : Serializable {
    var id: String = ""
    var name: String = ""
    var vehicleId: Int = 0
    var channelCount: Int = 0
    /** 可见通道位: bit n set = channel n+1 may be shown */
    var visibleChannels: Long = 0
    /** 选中通道位: the channels opened on entering the video screen */
    var selectedChannelBits: Long = 0
    var linkType: Int = 0
    var userName: String? = null
    var passWord: String? = null
    var transmitIp: String? = null
    var transmitPort: Int = 0
    var msgIp: String? = null
    var msgPort: Int = 0
    var playbackPort: Int = 0
    var playBackItem: Int = 0
    var olState: Int = 0
}
