package com.symetia.ceibaii.map

/**
 * 逆地理编码的结果: the address found for a position, or the failure text
 */
interface OnAddressListener {
    fun setAddressFromMap(address: String)
}
