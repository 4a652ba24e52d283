/*
 * Builds on VersionGoogle and replaces the setup, login and start-up groups. Each override returns
 * a nested subclass of the matching VersionGoogle class, so any setting not overridden here keeps
 * VersionGoogle's value.
 */
package com.symetia.ceibaii.version

open class VersionT_Guard : VersionGoogle() {

    /**
     * The return type is narrowed to VersionGoogle.Setup, which Kotlin allows as a covariant
     * override.
     */
    override fun getSetUp(): VersionGoogle.Setup {
        return Setup()
    }

    /**
     * 登录相关
     */
    override fun getLogin(): VersionGoogle.Login {
        return Login()
    }

    /**
     * 启动页相关
     */
    override fun getStartUp(): IVersion.IStartUp {
        return StartUp()
    }

    /**
     * baseVersion is fixed to false, whatever VersionGoogle's start-up group returns.
     */
    class StartUp : VersionGoogle.StartUp() {
        /**
         * 是否初始版本
         * @return false 不是初始版本
         */
        override fun baseVersion(): Boolean {
            return false
        }
    }

    /**
     * Library logging stays on and the push switch is shown. Channel AES info is off, so
     * EncryptUtil.setAllChannelAesInfo returns without calling STManager.
     */
    class Setup : VersionGoogle.Setup() {
        /**
         * 是否屏蔽动态库打印日志
         * @return false-打印动态库日志
         */
        override fun closePrintLog(): Boolean {
            return false
        }

        /**
         * 通道aes信息使用标志
         * @return false 关闭此功能
         */
        override fun openChannelAesInfo(): Boolean {
            return false
        }

        /**
         * 是否显示通知开关
         * @return 显示通知开关
         */
        override fun showPush(): Boolean {
            return true
        }
    }

    /**
     * The title is shown as text, while the title-icon and password-icon flags also stay true.
     */
    class Login : VersionGoogle.Login() {
        /**
         * 登录页面左上角为文字
         * @return true 展示文字 否则展示图片
         */
        override fun showLoginTitleText(): Boolean {
            return true
        }

        /**
         * 隐藏密码显示按钮
         * @return true-隐藏（不显示） false-不隐藏（显示）
         */
        override fun showPwdIcon(): Boolean {
            return true
        }

        /**
         * 是否展示登录页面左上角图标【图标或文字中的其中一个 】
         * @return true 显示 否则隐藏
         */
        override fun showLoginTitleIcon(): Boolean {
            return true
        }
    }

}
