package com.symetia.ceibaii.entity

import com.symetia.netdevice.devtype.STNetDevMsgType
import com.symetia.rmmapdemo.entity.RMGPSData

/**
 * EventBus 消息事件
 */
class MsgEvent {
    /** 打开对讲 */
    class OpenTalk

    /** 关闭对讲 */
    class CloseTalk

    /** 登录结果: errorCode goes through ErrorCode.parseCode */
    class DealLoginStatus(val errorCode: Int)

    class LoginStatus

    class LoginTimeOutEvent

    class LoginSuccess

    class HideLoginDialog

    class UnRegisterIOListener

    /** 用户权限已更新 */
    class PowerOption

    class DismissMarker

    class HideMainDialog

    class ShowVideoDialog

    class HideVideoDialog

    class AutoClosePreVideo

    class CloseAllVideoCompleted

    class UpdatePointStatus(val isShow: Boolean)

    class UpdateVideoViewStatus

    class ResetLandBackIcon

    class SurfaceCreated(val channel: Int)

    class videoControlCompleted

    /** 消息服务器推送了一辆车的上下线、GPS或报警 (VehicleTreeUtils holds the new state) */
    class DeviceMsg(val type: STNetDevMsgType, val devIdno: String)

    /** 车辆状态列表: show this vehicle on the map and close the list (null: only close it) */
    class AddOptionsFragment(val node: Node?)
    /** 正在预览的车辆的GPS, 给视频界面的小地图 */
    class GpsInfoByVideo(val rmgpsData: RMGPSData)
}
