package com.symetia.ceibaii.utils

import android.content.Context
import com.symetia.ceibaii.R
import com.symetia.ceibaii.common.Constant

/**
 * 单位换算: speeds in the unit of the settings
 */
object UnitUtils {

    /**
     * @param speed km/h
     * @return e.g. "36.50 km/h", or "22.67 mph"
     */
    fun getLastSpeedStr(context: Context?, speed: Float): String {
        if (context == null) return "-"
        return if (SharedPreferencesUtil.getInstance().speedUnit == 1)
            context.getString(R.string.unit_speed_mph, TextUtils.retainTwoDecimal(speed * Constant.KM2PM_CONVERSION_FACTOR))
        else context.getString(R.string.unit_speed_kmh, TextUtils.retainTwoDecimal(speed.toDouble()))
    }

    /**
     * @param distance km
     * @return e.g. "12.40 km", or "7.71 mi"
     */
    fun getLastDistanceStr(context: Context?, distance: Float): String {
        if (context == null) return "-"
        return if (SharedPreferencesUtil.getInstance().speedUnit == 1)
            context.getString(R.string.unit_distance_mile, TextUtils.retainTwoDecimal(distance * Constant.KM2PM_CONVERSION_FACTOR))
        else context.getString(R.string.unit_distance_km, TextUtils.retainTwoDecimal(distance.toDouble()))
    }
}
