/*
 * Builds map marker views for devices and answers status lookups against cached maps.
 * getMarkerView inflates the marker layout, fits the device name into its label, and picks the
 * icon through getMarkImageId. getMarkImageId turns a heading into a direction index and hands it
 * to the strategy class chosen by the line state. isOnLine and isAlarm only read the maps passed
 * in.
 */
package com.symetia.rmmapdemo.utils

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.symetia.rmmapdemo.R
import com.symetia.rmmapdemo.entity.OSIAlarmInfo
import com.symetia.rmmapdemo.view.AlarmStrategy
import com.symetia.rmmapdemo.view.OffLineStrategy
import com.symetia.rmmapdemo.view.OnLineStrategy

object MapUtils {
    /**
     * cource is divided by 100 before the modulo, so 9000 gives 90 degrees, then (90 + 22.5) / 45
     * = 2.5, truncated to index 2; the +22.5 centres each 45-degree sector, and headings from
     * 337.5 up give 8.
     */
    private fun getMarkImageId(cource: Int, lineState: Int): Int {
        // 航向角换算为八个方向之一的索引
        val n = (cource * 1f / 100 % 360 + 22.5) / 45
        return when (lineState) {
            1 -> OnLineStrategy(n.toInt()).drawableId
            2 -> AlarmStrategy(n.toInt()).drawableId
            else -> OffLineStrategy(n.toInt()).drawableId
        }
    }

    /**
     * 获取标注图标的view
     */
    @JvmStatic
    fun getMarkerView(
        activity: Activity?,
        deviceName: String?,
        cource: Int,
        lineState: Int
    ): View? {
        activity ?: return null

        val inflate = activity
            .layoutInflater
            .inflate(R.layout.map_marker_overlay, null)
        val textView = inflate.findViewById<TextView>(R.id.map_overlay_txt)!!
        val imageView = inflate.findViewById<ImageView>(R.id.map_overlay_img)!!
        // The ratio is name length over 10, with null counted as 1; only names longer than 15
        // characters get the smaller 10sp text, and those over 20 characters are cut, so a
        // 25-character name shows its first 20 plus "...".
        var ratio = if (deviceName == null) {
            1f
        } else {
            deviceName.length * 1.0f / 10
        }
        if (ratio > 1.5f) {
            val max = 20
            val length = deviceName?.length ?: 0
            var textString = if (length > max) {
                deviceName!!.substring(0, max) + "..."
            } else {
                deviceName
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
            textView.text = textString
        } else if (ratio > 1) {
            textView.text = deviceName
        } else {
            textView.text = deviceName
        }

        imageView.setBackgroundResource(getMarkImageId(cource, lineState))
        return inflate
    }

    /**
     * 在线状态
     *  @return 缓存中的在线状态,没有时为0
     */
     @JvmStatic
    fun isOnLine(onOfflineMap: Map<String, Int>, deviceId: String?): Int {
        // A device id with no entry in the map gives 0.
        return if (onOfflineMap[deviceId] != null) {
            onOfflineMap[deviceId] ?: 0
        } else 0
    }

    /**
     *  @return true=报警缓存中存在该设备
     */
     @JvmStatic
    fun isAlarm(alarmGPSInfoList: Map<String, OSIAlarmInfo>, deviceId: String?): Boolean {
        return alarmGPSInfoList.containsKey(deviceId)
    }
}
