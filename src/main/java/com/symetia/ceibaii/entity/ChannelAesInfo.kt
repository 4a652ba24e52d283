/*
 * Error code plus a list of key entries, each pairing a key type and key with channels.
 */
package com.symetia.ceibaii.entity

import java.util.ArrayList

class ChannelAesInfo {
    var errorcode: Int = 0
    var data: ArrayList<Data> = ArrayList()

    inner class Data {
        var keyType: Int = 0
        var key: String = ""
        var channels: String = ""
    }
}
