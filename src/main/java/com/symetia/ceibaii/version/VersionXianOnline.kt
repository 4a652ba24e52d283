/*
 * Reuses VersionBdStandard but swaps in a Login subclass that turns off showPwdIcon and isUnInit
 * and inherits every other flag.
 */
package com.symetia.ceibaii.version

/**
 * <pre>
 * 版本厂家 xian online
 * </pre>
 */
class VersionXianOnline : VersionBdStandard() {

    override fun getLogin(): IVersion.ILogin = Login()

    class Login: VersionBdStandard.Login() {

        override fun showPwdIcon() = false

        override fun isUnInit() = false

    }

}
