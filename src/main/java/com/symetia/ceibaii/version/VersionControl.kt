/*
 * Supplies one build's fixed set of feature answers. VersionControl overrides each VersionBase
 * getter to return a nested subclass, and each subclass overrides only a few flag methods with
 * constant booleans. Callers read these flags through getLogin(), getTab() and the other getters.
 * Each getter builds a new object on every call, so callers share no state.
 */
package com.symetia.ceibaii.version

class VersionControl : VersionBase() {

    override fun getLogin(): IVersion.ILogin {
        return Login()
    }

    override fun getUserAgreement(): IVersion.IUserAgreement {
        return UserAgreement()
    }

    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

    override fun getTab(): IVersion.ITab {
        return Tab()
    }

    /**
     * Unlike the other getters, this one is typed to the VersionBase.Map class, not to an IVersion
     * interface.
     */
    override fun getMap(): VersionBase.Map {
        return Map()
    }

    override fun getStartUp(): IVersion.IStartUp {
        return StartUp()
    }

    private class UserAgreement : VersionBase.UserAgreement() {

        override fun showUserAgreement(): Boolean {
            return true
        }
    }

    private class Login : VersionBase.Login() {

        override fun showPwdIcon(): Boolean {
            return false
        }

        override fun turnOnMosaic(): Boolean {
            return false
        }
    }

    private class Setup : VersionBase.Setup() {

        override fun openChannelAesInfo(): Boolean {
            return true
        }

        override fun showPush(): Boolean {
            return true
        }
    }

    /**
     * Tab, Map and StartUp are public, unlike the three private nested classes, so other code can
     * name these types directly.
     */
    class Tab : VersionBase.Tab() {

        override fun isOldVersion(): Boolean {
            return false
        }

        override fun showTalk(): Boolean {
            return true
        }
    }

    class Map : VersionBase.Map() {
        override fun isNeedOffset(): Boolean {
            return true
        }
    }

    class StartUp : VersionBase.StartUp() {
        override fun baseVersion(): Boolean {
            return true
        }
    }

}
