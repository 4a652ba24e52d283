/*
 * Passes encryption settings on to STManager and NetBizImpl. Each setter first checks its matching
 * flag on VersionHolder.setup and does nothing when that flag is off; setDataEncryptKey has no
 * such check. Boolean switches are sent as 1 or 0.
 */
package com.symetia.ceibaii.utils

import com.symetia.ceibaii.biz.NetBizImpl
import com.symetia.ceibaii.version.VersionHolder
import com.symetia.manager.STManager
import com.symetia.rmmapdemo.utils.StringUtil

object EncryptUtil {

    fun setMediaTlsEncrypt(isOpen: Boolean) {
        if (!VersionHolder.setup.openTlsEncrypt()) {
            return
        }
        STManager.setTlsEncrypt(if (isOpen) 1 else 0)
    }

    fun setPlatformTlsEncrypt(isOpen: Boolean) {
        if (!VersionHolder.setup.openTlsEncrypt()) {
            return
        }
        NetBizImpl.getInstance().setTlsEncrypt(if (isOpen) 1 else 0)
    }

    fun setAvEncrypt(data: String) {
        if (!VersionHolder.setup.openVideoEncrypt()) {
            return
        }
        // Empty data sends mode 0 with two empty strings. Otherwise mode 1 sends data as the third
        // argument.
        if (StringUtil.isEmpty(data)) {
            STManager.setAvEncrypt(0, "", "")
        } else {
            STManager.setAvEncrypt(1, "", data)
        }
    }

    fun setAllChannelAesInfo(aesType: Int, vararg realKey: String){
        if (!VersionHolder.setup.openChannelAesInfo()) {
            return
        }
        // With no keys, both flags are false. With one or more keys, both flags are true and every
        // key is spread as varargs.
        if (realKey.isEmpty()) {
            STManager.setAllChannelAesInfo(aesType, false, false)
        } else {
            STManager.setAllChannelAesInfo(aesType, true, true, *realKey)
        }
    }

    fun setDataEncryptKey(isOpen: Boolean, dataMap: Map<String, String>) {
        STManager.setDataEncryptKey(dataMap)
    }

    /**
     * Converts a key type to an AES key length in bits: 1 gives 128, 2 gives 192, and any other
     * value gives 256.
     */
    fun getAesType(keyType: Int): Int {
        return when (keyType) {
            1 -> {
                128
            }
            2 -> {
                192
            }
            else -> {
                256
            }
        }
    }

}
