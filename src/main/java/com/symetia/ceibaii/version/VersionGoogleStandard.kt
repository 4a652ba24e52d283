/*
 * Implements IVersion with the same constant-flag pattern as VersionBdStandard but with its own
 * values. The user agreement, the map offset and the showBaiduMap flag are off, and the mph speed
 * unit is on. Login, Setup and Tab are open for subclassing; Map is not.
 */
package com.symetia.ceibaii.version

/**
 * <pre>
 * 版本厂家
 * </pre>
 */
open class VersionGoogleStandard: IVersion {

    /**
     * Each call returns a newly built nested object. Because every flag is a constant, callers may
     * call these getters as often as they like.
     */
    override fun getUserAgreement(): IVersion.IUserAgreement = UserAgreement()

    override fun getMap(): IVersion.IMap = Map()

    override fun getLogin(): IVersion.ILogin = Login()

    override fun getSetUp(): IVersion.ISetup = Setup()

    override fun getAlarm(): IVersion.IAlarm = Alarm()

    override fun getTab(): IVersion.ITab = Tab()

    /**
     * 用户隐私政策
     */
    class UserAgreement: IVersion.IUserAgreement {

        override fun showUserAgreement() = false

    }

    /**
     * 地图
     */
    class Map: IVersion.IMap {

        override fun showGroupAndLocation() = false

        override fun isNeedOffset() = false

    }

    /**
     * login
     */
    open class Login: IVersion.ILogin {

        override fun resetLoginStyle() = false

        override fun showLoginTitle() = true

        override fun showPwdIcon() = true

        override fun showBaiduMap() = false

        override fun resetLoginTextColor() = false

        override fun isUnInit() = true

    }

    /**
     * setup
     */
    open class Setup: IVersion.ISetup {

        override fun showPush() = true

        override fun showPushSoundAlert() = false

        override fun showSetupAutoLogout() = false

        /**
         * Unlike the Setup in VersionBdStandard, this one turns on the mph speed unit.
         */
        override fun showSpeedUnitOfMph() = true

    }

    /**
     * 警告
     */
    class Alarm: IVersion.IAlarm {

        override fun showAlarmRight() = false

    }

    /**
     * tab
     */
    open class Tab: IVersion.ITab {

        override fun showDataCenter() = true

        override fun showFourTab() = false

        override fun showPlayBack() = true

    }

}
