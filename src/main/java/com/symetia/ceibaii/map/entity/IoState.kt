/*
 * Holds one I/O entry: integer num and usage with state and name strings, all set by the
 * constructor.
 */
package com.symetia.ceibaii.map.entity

class IoState {

    var num: Int = 0
    var state: String = ""
    var name: String = ""
    var usage: Int = 0

    constructor(num: Int, state: String, name: String, usage: Int) {
        this.num = num
        this.state = state
        this.name = name
        this.usage = usage
    }
}
