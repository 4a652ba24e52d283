/*
 * Picks a vehicle icon resource from an eight-entry table for each state, with online, alarm and
 * offline each passing their own icons to the shared base class.
 */
package com.symetia.rmmapdemo.view

import com.symetia.rmmapdemo.R

/**
 * 车辆图标策略: 按航向所在的45度扇区(0 = 北, 顺时针; 8 又是北)选图标
 */
abstract class MarkerStrategy(direction: Int, icons: IntArray) {
    /**
     * Computed once at construction by using direction as an index modulo the table size, so with
     * eight icons 8 gives the same icon as 0 and 10 the same as 2.
     */
    val drawableId = icons[direction % icons.size]
}

class OnLineStrategy(direction: Int) : MarkerStrategy(direction, intArrayOf(
    R.drawable.car_online_0, R.drawable.car_online_1, R.drawable.car_online_2, R.drawable.car_online_3,
    R.drawable.car_online_4, R.drawable.car_online_5, R.drawable.car_online_6, R.drawable.car_online_7))

class AlarmStrategy(direction: Int) : MarkerStrategy(direction, intArrayOf(
    R.drawable.car_alarm_0, R.drawable.car_alarm_1, R.drawable.car_alarm_2, R.drawable.car_alarm_3,
    R.drawable.car_alarm_4, R.drawable.car_alarm_5, R.drawable.car_alarm_6, R.drawable.car_alarm_7))

class OffLineStrategy(direction: Int) : MarkerStrategy(direction, intArrayOf(
    R.drawable.car_offline_0, R.drawable.car_offline_1, R.drawable.car_offline_2, R.drawable.car_offline_3,
    R.drawable.car_offline_4, R.drawable.car_offline_5, R.drawable.car_offline_6, R.drawable.car_offline_7))
