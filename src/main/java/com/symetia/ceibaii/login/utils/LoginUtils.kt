/*
 * Step that runs after the platform has accepted the login.
 */
package com.symetia.ceibaii.login.utils

import com.symetia.ceibaii.common.Constant
import com.symetia.ceibaii.tab.utils.EncryptUtils
import com.symetia.ceibaii.utils.SharedPreferencesUtil

/**
 * 登录完成后的处理
 */
class LoginUtils {

    /**
     * 保存登录记录 (server address and user name), which the login screen lists; 设置数据及通道加密
     */
    fun onLoginCompleted() {
        EncryptUtils.setDataEncrypt()
        EncryptUtils.setChannelAesInfo()
        val user = Constant.loginUserEntity
        val preferences = SharedPreferencesUtil.getInstance()
        preferences.addLoginRecord(SharedPreferencesUtil.SERVER_RECORDS, "${user.serverIpAndDomain}:${user.port}")
        preferences.addLoginRecord(SharedPreferencesUtil.USER_RECORDS, user.userName)
    }
}
