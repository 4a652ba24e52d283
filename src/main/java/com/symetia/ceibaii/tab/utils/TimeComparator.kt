/*
 * Sorts vehicle tree nodes by the GPS time stored under each node id in VehicleTreeUtils'
 * NODE_GPS_MAP. isAscending selects oldest-first or newest-first and is a var, so it can be
 * changed between sorts.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.ceibaii.utils.VehicleTreeUtils
import com.symetia.rmmapdemo.entity.OSIGPSInfo
import com.symetia.ceibaii.entity.Node

import java.util.Comparator

class TimeComparator(var isAscending: Boolean) : Comparator<Node> {

    override fun compare(o1: Node, o2: Node): Int {
        val osiGpsInfo1 = VehicleTreeUtils.getInstance().NODE_GPS_MAP[o1.id]
        val osiGpsInfo2 = VehicleTreeUtils.getInstance().NODE_GPS_MAP[o2.id]

        // A node missing from NODE_GPS_MAP goes after every node that has an entry; both times
        // being 0 compares as equal.
        if (osiGpsInfo1 == null || osiGpsInfo2 == null) {
            return compareValues(osiGpsInfo1 == null, osiGpsInfo2 == null)
        } else if (0L == osiGpsInfo1.time && 0L == osiGpsInfo2.time) {
            return 0
        }
        val time1: Long
        val time2: Long
        // Descending order swaps the operands: times 100 and 200 give -1 ascending and 1
        // descending. The missing-entry branch runs before the swap, so nodes without an entry
        // stay last in both directions.
        if (isAscending) {
            time1 = osiGpsInfo1.time
            time2 = osiGpsInfo2.time
        } else {
            time1 = osiGpsInfo2.time
            time2 = osiGpsInfo1.time
        }
        return if (time1 < time2) {
            -1
        } else if (time1 == time2) {
            0
        } else {
            1
        }
    }
}
