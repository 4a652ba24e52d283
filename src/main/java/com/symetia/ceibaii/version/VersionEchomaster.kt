package com.symetia.ceibaii.version

/**
 * 定制化导航
 */
open class VersionEchomaster : VersionStandard() {

    /**
     * Login, setup and tab are replaced. Map, start-up and user agreement stay standard.
     */
    override fun getLogin(): IVersion.ILogin {
        return Login()
    }

    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

    override fun getTab(): IVersion.ITab {
        return Tab()
    }

    /**
     * The password icon stays true, as in the standard. The Baidu map and title icon are hidden,
     * and the login text colour is reset.
     */
    class Login : VersionStandard.Login() {
        /**
         * 登录密码输入框左侧ICON
         * @return true
         */
        override fun showPwdIcon() = true

        /**
         * 是否需要展示百度地图,默认true 显示
         * @return true 展示 否则不展示
         */
        override fun showBaiduMap(): Boolean {
            return false
        }

        /**
         * 是否显示登录页面左上角图标
         * @return false 不显示图标
         */
        override fun showLoginTitleIcon(): Boolean = false

        /**
         * 是否重置登录页面文字颜色
         * @return true 重置
         */
        override fun resetLoginTextColor(): Boolean = true
    }

    /**
     * Returns false, the same as the VersionStandard default.
     */
    class Setup : VersionStandard.Setup() {
        /**
         * 是否显示通知开关（默认隐藏）
         * @return 隐藏通知开关
         */
        override fun showPush(): Boolean {
            return false
        }
    }

    /**
     * Enables talk in the live video list, which is off in the standard tab.
     */
    class Tab : VersionStandard.Tab() {
        /**
         * 是否显示实时监控对讲功能（默认不显示）
         * @return 不隐藏该功能
         */
        override fun showTalk() = true
    }

}
