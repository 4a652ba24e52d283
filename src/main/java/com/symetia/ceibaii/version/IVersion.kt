/*
 * Declares the boolean feature flags that an app build answers, grouped by area: user agreement,
 * map, start-up, login, setup and tabs. Callers fetch a group through its getter and then ask it
 * for one flag. Every flag takes no arguments, so a build's behaviour is fixed by the
 * implementation it returns for each group.
 */
package com.symetia.ceibaii.version

/**
 * The flags of one app version, in groups. VersionStandard answers every flag; a version
 * overrides the groups that differ.
 */
interface IVersion {

    fun getUserAgreement(): IUserAgreement

    fun getMap(): IMap

    fun getStartUp(): IStartUp

    fun getLogin(): ILogin

    fun getSetUp(): ISetup

    fun getTab(): ITab

    interface IUserAgreement {
        fun showUserAgreement(): Boolean
    }

    interface IMap {
        fun isNeedOffset(): Boolean
        fun showGroup(): Boolean
        fun showRestoreOriginalLevelIcon(): Boolean
        fun showVehicleDetail(): Boolean
        fun showRightVehicleStateIcon(): Boolean
        fun showMapMaxLevel(): Boolean
        fun showAddressReverseGeoCoding(): Boolean
    }

    interface IStartUp {
        fun baseVersion(): Boolean
        fun resetStartUp(): Boolean
    }

    interface ILogin {
        fun resetLoginTextColor(): Boolean
        fun resetLoginStyle(): Boolean
        fun showLoginTitleIcon(): Boolean
        fun showLoginTitleText(): Boolean
        fun showBottomStyle(): Boolean
        fun showAdvanceSetting(): Boolean
        fun showAutoLogout(): Boolean
        fun showPwdIcon(): Boolean
        fun pwdUseMd5(): Boolean
        fun turnOnMosaic(): Boolean
        fun showBaiduMap(): Boolean
        fun isUnInit(): Boolean
    }

    interface ISetup {
        fun uploadBuglyLog(): Boolean
        fun openTlsEncrypt(): Boolean
        fun openVideoEncrypt(): Boolean
        fun closePrintLog(): Boolean
        fun resetAutoCloseVideoTime(): Boolean
        fun showBuglyPrintLog(): Boolean
        fun openChannelAesInfo(): Boolean
        fun showPush(): Boolean
        fun showPushSoundAlert(): Boolean
        fun showSetupAutoLogout(): Boolean
        /**
         * SharedPreferencesUtil.getSpeedUnit uses this flag as its default when no speed unit is
         * saved: true gives 1 (mph) and false gives 0 (km/h).
         */
        fun showSpeedUnitOfMph(): Boolean
    }

    interface ITab {
        fun isOldVersion(): Boolean
        fun showTalk(): Boolean
        fun resetLandBackIcon(): Boolean
        fun showFourTab(): Boolean
        fun showDevicePlay(): Boolean
        fun showServerPlay(): Boolean
        fun showEvidencePlay(): Boolean
        fun showText(): Boolean
        fun showDataCenter(): Boolean
        fun showPlaybackGps(): Boolean
    }
}
