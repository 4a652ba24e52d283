/*
 * Pairs a title string with a value string, set together by the constructor.
 */
package com.symetia.ceibaii.map.entity

class DetailCommon {
    constructor(title: String, value: String) {
        this.title = title
        this.value = value
    }

    var title: String = ""
    var value: String = ""
}
