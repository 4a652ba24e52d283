package com.symetia.ceibaii.map.entity

/**
 * 车辆详情的应答 {"errorcode":200,"data":...}; data is null when the platform has none.
 */
class DetailResult<T>(val errorcode: Int, val data: T?)
