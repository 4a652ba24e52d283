/*
 * Wraps a Data holding baidukey and googlekey strings, each defaulting to empty.
 */
package com.symetia.ceibaii.map.entity

class SystemConfig(var data: Data = Data()) {

    class Data(var baidukey: String = "", var googlekey: String = "")
}
