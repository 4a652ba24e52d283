/*
 * Holds a code, a message and nested gt and msg ip/port pairs.
 */
package com.symetia.ceibaii.entity

class LoadBalance {

    /**
     * Being inner, each Data instance belongs to an enclosing LoadBalance.
     */
    inner class Data {
        var gtport: Int = 0
        var msgport: Int = 0
        var gtip: String = ""
        var msgip: String = ""
    }

    var code: Int = 0
    var msg: String = ""
    var data = Data()
}
