/*
 * Holds the last trip's start and end times, coordinates, trip time, distance and overspeed count
 * as strings, plus an array of per-I/O door open and close counts.
 */
package com.symetia.ceibaii.map.entity

class LastTrip {
    var starttime: String = ""
    var endtime: String = ""
    var lat: String = ""
    var lng: String = ""
    var triptime: String = ""
    var distance: String = ""
    var overspeedcount: String = ""
    /**
     * Has no default value, so the one constructor must always supply it.
     */
    var doorcount: Array<DoorCount>

    constructor(starttime: String, endtime: String, lat: String, lng: String, triptime: String, distance: String,
                overspeedcount: String, doorcount: Array<DoorCount>) {
        this.starttime = starttime
        this.endtime = endtime
        this.lat = lat
        this.lng = lng
        this.triptime = triptime
        this.distance = distance
        this.overspeedcount = overspeedcount
        this.doorcount = doorcount
    }

    class DoorCount {
        var iousage: Int = 0
        var opencount: Int = 0
        var closecount: Int = 0

        constructor(iousage: Int, opencount: Int, closecount: Int) {
            this.iousage = iousage
            this.opencount = opencount
            this.closecount = closecount
        }
    }
}
