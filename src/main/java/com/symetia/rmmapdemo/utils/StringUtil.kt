/*
 * Small string helpers: emptiness checks that also treat the text "null" as empty, a digit-only
 * test, and an MD5 hex digest.
 */
package com.symetia.rmmapdemo.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtil {


    fun isNotEmpty(str: String?): Boolean {
        return !isEmpty(str)
    }

    // 判断字符串是否为空, "null" 也视为空
    fun isEmpty(str: String?): Boolean {
        return str == null || "" == str || "null" == str
    }


    /**
     * Checks every character with Character.isDigit, so an empty string returns true and non-ASCII
     * Unicode digits also pass.
     */
    fun isNumeric(str: String): Boolean {
        for (i in str.length - 1 downTo 0) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }

    fun stringToMD5(plainText: String): String {
        var secretBytes: ByteArray? = null
        try {
            // 生成一个MD5计算摘要
            val md = MessageDigest.getInstance("md5")

            // 计算字符串的摘要
            secretBytes = md.digest(plainText.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("没有这个md5算法！")
        }

        // 补足32位的十六进制结果
        var md5code = BigInteger(1, secretBytes).toString(16)
        // BigInteger drops leading zero digits, so a digest whose first byte is 0x0f prints 31 hex
        // characters and gets one "0" prepended to reach 32.
        for (i in 0 until 32 - md5code.length) {
            md5code = "0$md5code"
        }
        return md5code
    }
}
