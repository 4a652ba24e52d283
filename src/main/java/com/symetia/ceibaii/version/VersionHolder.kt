/*
 * Holds the active IVersion, set to VersionBd on first access. Each getter builds a fresh
 * feature-group object from that version on every call.
 */
package com.symetia.ceibaii.version

import com.symetia.ceibaii.utils.LogUtils

/**
 * Version Holder For Different Version
 */
object VersionHolder {
    /**
     * Public and mutable, so reassigning it changes every later getter result. When it is null,
     * each getter falls back to the VersionStandard defaults.
     */
    var version: IVersion? = null

    init {
        LogUtils.d("VersionHolder", "init")
        version = VersionBd()
    }

    /**
     * 启动页相关
     */
    val startUp: IVersion.IStartUp
        get() = version?.getStartUp() ?: VersionStandard.StartUp()

    val login: IVersion.ILogin
        get() = version?.getLogin() ?: VersionStandard.Login()

    val map: IVersion.IMap
        get() = version?.getMap() ?: VersionStandard.Map()


    val setup: IVersion.ISetup
        get() = version?.getSetUp() ?: VersionStandard.Setup()

    val tab: IVersion.ITab
        get() = version?.getTab() ?: VersionStandard.Tab()

    /**
     * 用户服务协议
     */
    val userAgreement: IVersion.IUserAgreement
        get() = version?.getUserAgreement() ?: VersionStandard.UserAgreement()

}
