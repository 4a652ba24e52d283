/*
 * Builds on VersionStandard and overrides only the login and setup groups. The push switch stays
 * off, and the login page hides both the title icon and the Baidu map.
 */
package com.symetia.ceibaii.version

class VersionForesightPro : VersionStandard() {

    override fun getLogin(): IVersion.ILogin {
        return Login()
    }


    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

    class Setup : VersionStandard.Setup() {
        override fun showPush(): Boolean {
            return false
        }
    }

    class Login : VersionStandard.Login() {
        override fun showLoginTitleIcon(): Boolean {
            return false
        }

        override fun showBaiduMap(): Boolean {
            return false
        }

    }

}
