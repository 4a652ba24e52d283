/*
 * Holds one position sample as strings: GPS time, speed, maximum speed, latitude, longitude and
 * park time, all set by the one constructor.
 */
package com.symetia.ceibaii.map.entity

class Location {
    var gpstime: String = ""
    var speed: String = ""
    var maxspeed: String = ""
    var lat: String = ""
    var lng: String = ""
    var parktime: String = ""

    constructor(gpstime: String, speed: String, maxspeed: String, lat: String, lng: String, parktime: String) {
        this.gpstime = gpstime
        this.speed = speed
        this.maxspeed = maxspeed
        this.lat = lat
        this.lng = lng
        this.parktime = parktime
    }
}
