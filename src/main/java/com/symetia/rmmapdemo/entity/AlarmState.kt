/*
 * Enumerates the two alarm states, normal and alarm, as a serializable enum.
 */
package com.symetia.rmmapdemo.entity

import java.io.Serializable

enum class AlarmState(value: Int) : Serializable{
    NORMAL(0),
    ALARM(1)
}
