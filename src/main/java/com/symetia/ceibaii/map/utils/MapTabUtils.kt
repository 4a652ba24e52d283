/*
 * Derives per-vehicle views from a shared node list and builds connection entities for devices.
 * Callers reach the one lazily created instance through get() and assign treeNodeList. The getters
 * then rebuild a fresh collection on every read from the nodes whose groupId is -1. The two entity
 * builders copy a Node's fields into a ConnectedCarInfoEntity, and the playback port comes from
 * the stored balance server, chosen by server type.
 */
package com.symetia.ceibaii.map.utils

import com.symetia.rmmapdemo.entity.AlarmState
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity
import com.symetia.ceibaii.tab.utils.ServerVersionUtil
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil
import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.netdevice.devtype.STLinkType
import com.symetia.rmmapdemo.utils.StringUtil
import com.symetia.ceibaii.entity.Node

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MapTabUtils private constructor() {

    companion object {
        // Shared instance, created on first access
        private var instance: MapTabUtils? = null
            get() {
                if (null == field) {
                    field = MapTabUtils()
                }
                return field
            }

        /**
         * Reads through the lazy getter above, so each call returns the one shared instance.
         */
        fun get(): MapTabUtils {
            return instance ?: MapTabUtils()
        }
    }

    /**
     * Get carLicenseMap
     * @return
     */
    val carLicenseMap: Map<String, String>
        get() {
            // Built anew on each read, keyed by node id, keeping only nodes with groupId -1 and a
            // non-empty name; a null treeNodeList yields an empty map.
            val carLicenseMap = ConcurrentHashMap<String, String>()
            if (treeNodeList != null) {
                for (node in treeNodeList!!) {
                    if (node.groupId == -1 && !StringUtil.isEmpty(node.name)) {
                        carLicenseMap[node.id] = node.name
                    }
                }
            }
            return carLicenseMap
        }

    /**
     * Get the online status of each vehicle
     */
    val carOLStatus: Map<String, Int>
        get() {
            // Maps each groupId -1 node id to its olState; a later node with the same id
            // overwrites the earlier one.
            val olStatusMap = ConcurrentHashMap<String, Int>()
            if (treeNodeList != null) {
                for (node in treeNodeList!!) {
                    if (node.groupId != -1)
                        continue
                    olStatusMap[node.id] = node.olState
                }
            }
            LogUtils.d("setCarOLStatus", "olStatusMap size is " + olStatusMap.size)
            return olStatusMap
        }
    /**
     * Get terIdList
     * @return
     */
    val terIdList: CopyOnWriteArrayList<String>
        get() {
            // Holds ids of groupId -1 nodes in treeNodeList order, and duplicates are kept.
            val terIdList = CopyOnWriteArrayList<String>()
            if (treeNodeList != null) {
                for (node in treeNodeList!!) {
                    if (node.groupId != -1)
                        continue
                    terIdList.add(node.id)
                }
            }
            return terIdList
        }

    /**
     * Check the vehicle channel
     * @return
     */
    fun checkChannelCount(devId: String): Int {
        // Returns the channelCount of the first groupId -1 node whose id matches, or 0 for an
        // empty id, a null list or no match.
        val defaultCount = 0
        if (StringUtil.isEmpty(devId)) {
            return defaultCount
        }
        if (treeNodeList != null) {
            for (node in treeNodeList!!) {
                if (node.groupId == -1 && devId == node.id) {
                    return node.channelCount
                }
            }
        }
        return defaultCount
    }

    /**
     * Get alarm map
     */
    val carAlarmStatus: Map<String, Long>
        get() {
            // Only groupId -1 nodes in ALARM state are included, each mapped to its alarm time in
            // milliseconds.
            val alarmMap = HashMap<String, Long>()
            if (treeNodeList != null) {
                for (node in treeNodeList!!) {
                    if (node.groupId != -1)
                        continue
                    if (node.alarmState == AlarmState.ALARM) {
                        alarmMap[node.id] = node.alarmTimeMillis
                    }
                }
            }
            return alarmMap
        }

    /**
     * node to connected
     * @param node
     * @return
     */
    fun node2ConnectedCarInfoEntity(node: Node): ConnectedCarInfoEntity {
        val balanceServer =  SharedPreferencesUtil.getInstance().balanceServer
        val con = ConnectedCarInfoEntity()
        con.id = (node.id)
        con.name = (node.name)
        con.channelCount = (node.channelCount)
        // A visibleChannels of -1 means all channels: with channelCount 4, channels2Bits gives
        // 0b1111 (15).
        con.visibleChannels = if (node.visibleChannels == -1L) channels2Bits(node.channelCount) else node.visibleChannels
        con.selectedChannelBits = con.visibleChannels
        con.transmitPort = (node.transmitPort)
        con.transmitIp = (node.transmitIp)
        // A linkType of 0 falls back to the LINK_N9M value.
        con.linkType = if (node.linkType == 0) STLinkType.LINK_N9M.value else node.linkType
        con.userName = (node.deviceUserName)
        con.passWord = (node.devicePassword)
        con.vehicleId = (node.vehicleId)
        // The port comes from the gt entry on a Cb3 server and from the playback entry otherwise.
        con.playbackPort = if (ServerVersionUtil.isCb3Server()) balanceServer.gt.basePort() else balanceServer.playback.basePort()
        con.olState = (node.olState)
        return con
    }

    /**
     * getfirstselectchannel
     * @param carInfoEntity
     * @return
     */
    fun getFirstSelectChannel(carInfoEntity: ConnectedCarInfoEntity): Int {
        // Scans bits from channel 0 upward and returns a mask with only the first visible channel
        // set: visibleChannels 0b0110 with channelCount 4 yields 2. Returns 1 when no bit within
        // channelCount is set.
        val channels = carInfoEntity.visibleChannels
        val channelsCount = carInfoEntity.channelCount
        for (i in 0 until channelsCount) {
            if (channels shr i and 1L != 0L) {
                return 0x01 shl i
            }
        }
        return 1
    }


    /**
     * Rebuild the connected car info of the device with this id
     * @param deviceId
     * @return
     */
    fun rebuildCarInfoEntityOfId(deviceId: String): ConnectedCarInfoEntity {
        val balanceServer = SharedPreferencesUtil.getInstance().balanceServer
        val con = ConnectedCarInfoEntity()
        // An empty id, a missing balance server or an id absent from NODE_STATE_MAP leaves the
        // entity with its default values.
        if (!StringUtil.isEmpty(deviceId) && null != balanceServer) {
            val n = VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(deviceId)
            if (n != null) {
                con.channelCount = n.channelCount
                con.transmitIp = n.transmitIp
                con.transmitPort = n.transmitPort
                con.userName = n.deviceUserName
                con.passWord = n.devicePassword
                con.linkType = n.linkType
                con.id = n.id
                con.name = n.name
                con.visibleChannels = if (n.visibleChannels == -1L) channels2Bits(n.channelCount) else n.visibleChannels
                con.selectedChannelBits = con.visibleChannels
                con.playbackPort = if (ServerVersionUtil.isCb3Server()) balanceServer.gt.basePort() else balanceServer.playback.basePort()
                con.olState = n.olState
                con.vehicleId = n.vehicleId
            }
        }
        return con
    }

    /**
     * Every getter and checkChannelCount read this list; while it is null they return empty
     * results or 0.
     */
    var treeNodeList: List<Node>? = null
    /**
     * Check if it is a Baidu map
     * @return
     */
    val baiduMap: Boolean = VersionHolder.login.showBaiduMap()

    /**
     * Channel to bits
     * @return
     */
    private fun channels2Bits(channels: Int): Long {
        // Sums one bit per channel: 3 channels give 1 + 2 + 4 = 7, and 0 channels give 0.
        var bits: Long = 0
        for (i in 0 until channels) {
            bits += 0x01L shl i
        }
        return bits
    }
}
