/*
 * Implements IVersion as a set of fixed feature switches. Each getter builds a nested object whose
 * methods return constant true or false values, and callers ask a section such as login, map or
 * tab and branch on the answer. The class, Map and Login are open, so a subclass can replace
 * single flags and keep the rest.
 */
package com.symetia.ceibaii.version

/**
 * <pre>
 * 版本厂家
 * </pre>
 */
open class VersionBdStandard: IVersion {

    /**
     * Every getter builds a new object on each call and nothing is cached. The flags hold no
     * state, so repeated calls give equal answers.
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

        override fun showUserAgreement() = true

    }

    /**
     * 地图
     */
    open class Map: IVersion.IMap {

        override fun showGroupAndLocation() = false

        override fun isNeedOffset() = true

    }

    /**
     * login
     */
    open class Login: IVersion.ILogin {

        override fun resetLoginStyle() = false

        override fun showLoginTitle() = true

        override fun showPwdIcon() = true

        /**
         * This is true here, while the otherwise matching Login in VersionGoogleStandard returns
         * false.
         */
        override fun showBaiduMap() = true

        override fun resetLoginTextColor() = false

        override fun isUnInit() = true

    }

    /**
     * setup
     */
    class Setup: IVersion.ISetup {

        override fun showPush() = true

        override fun showPushSoundAlert() = false

        override fun showSetupAutoLogout() = false

        override fun showSpeedUnitOfMph() = false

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
    class Tab: IVersion.ITab {

        override fun showDataCenter() = true

        override fun showFourTab() = false

        override fun showPlayBack() = true

    }

}
