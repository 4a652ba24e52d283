/*
 * Holds a trip summary as strings: trip time, distance, stop count, overspeed count and maximum
 * speed, all set by its constructor.
 */
package com.symetia.ceibaii.map.entity

class DayTrip {
    var triptime: String = ""
    var distance: String = ""
    var stopcount: String = ""
    var overspeedcount: String = ""
    var maxspeed: String = ""

    constructor(triptime: String, distance: String, stopcount: String, overspeedcount: String, maxspeed: String) {
        this.triptime = triptime
        this.distance = distance
        this.stopcount = stopcount
        this.overspeedcount = overspeedcount
        this.maxspeed = maxspeed
    }
}
