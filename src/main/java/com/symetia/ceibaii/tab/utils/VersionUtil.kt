/*
 * Maps a dotted version string to one of six type codes (241, 251, 262, 264, 310, 321) by
 * comparing its first three numeric parts. An empty string, one shorter than nine characters, or
 * one with fewer than three parts gets 241.
 */
package com.symetia.ceibaii.tab.utils

import com.symetia.rmmapdemo.utils.StringUtil

object VersionUtil {

    fun getVersionType(version: String): Int {
        var type = 241
        if (StringUtil.isEmpty(version) || version.length < 9) {
            return type
        }

        var versionNumbers = Regex("\\.").split(version)
        if (versionNumbers.size < 3) {
            return type
        }
        var bigEdition = versionNumbers[0].toInt()
        var mediumEdition = versionNumbers[1].toInt()
        var smallEdition = versionNumbers[2].toInt()
        if (bigEdition > 3 || bigEdition == 3 && (mediumEdition > 2 || mediumEdition == 2 && smallEdition >= 1)) {
            //3.2.1.x and later
            type = 321
        } else if (bigEdition == 3 && mediumEdition > 0) {
            //3.1.x.x
            type = 310
        } else if (bigEdition == 2 && mediumEdition == 6 && smallEdition == 4) {
            //2.6.4.x
            type = 264
        } else if (bigEdition == 2 && (mediumEdition == 6 && smallEdition >= 2 || mediumEdition > 6)) {
            //2.6.2.x
            type = 262
        } else if (bigEdition == 2 && (mediumEdition == 5 && smallEdition >= 2 || mediumEdition == 6)) {
            //2.5.2.x
            type = 251
        } else {
            type = 241
        }
        return type
    }

}
