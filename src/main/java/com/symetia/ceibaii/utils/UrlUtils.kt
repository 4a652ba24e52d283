/*
 * Percent-encodes strings as UTF-8 form data for use as query parameters.
 */
package com.symetia.ceibaii.utils

import java.net.URLEncoder

/**
 * URL 编码工具
 */
object UrlUtils {

    fun getURLEncoderString(str: String): String = URLEncoder.encode(str, "UTF-8")

    /** 认证key 作为查询参数时编码 */
    fun getKeyUrlEncodeString(key: String): String = getURLEncoderString(key)
}
