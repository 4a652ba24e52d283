package com.symetia.ceibaii.entity

/**
 * 网络请求结果: what 0 成功, 1 失败 (no answer, or an HTTP status other than 200); msg is the body
 * or the error text.
 */
class HttpMsg(val what: Int, val msg: String?)
