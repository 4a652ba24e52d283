package com.symetia.ceibaii.version

/**
 * Version Of Bd
 * BD公版导航
 */
open class VersionBd : VersionStandard() {

    /**
     * Both login flags return false here. For the mosaic flag this matches the standard default;
     * for the password icon it reverses the standard true.
     */
    override fun getLogin(): IVersion.ILogin {
        return Login()
    }

    private class Login : VersionStandard.Login() {
        /**
         * 隐藏密码显示按钮
         * @return 是否隐藏显示密码按钮 默认隐藏(false)
         */
        override fun showPwdIcon(): Boolean = false

        /**
         * 是否打开马赛克功能 默认false
         * @return 是否打开马赛克功能
         */
        override fun turnOnMosaic(): Boolean = false
    }

    /**
     * Turns on the user agreement, so the login page requires it to be checked.
     */
    override fun getUserAgreement(): IVersion.IUserAgreement {
        return UserAgreement()
    }

    private class UserAgreement : VersionStandard.UserAgreement() {
        /**
         * 显示用户服务协议及隐私友协议【默认false, 不显示】，设置为true时，进入登录页面需要勾选
         * @return true 显示用户服务协议
         */
        override fun showUserAgreement(): Boolean = true
    }

    override fun getTab(): IVersion.ITab {
        return Tab()
    }

    /**
     * isOldVersion keeps the standard false. Only talk in the video list is newly enabled.
     */
    class Tab : VersionStandard.Tab() {
        /**
         * 是否旧版本
         * @return false 不是旧版本
         */
        override fun isOldVersion() = false

        /**
         * 视频列表展示中的功能
         * 供Bd版本使用 默认false
         * @return 是否单向对讲
         */
        override fun showTalk(): Boolean = true
    }

    /**
     * With channel AES info on, EncryptUtil.setAllChannelAesInfo reaches STManager. The push
     * switch is also shown.
     */
    override fun getSetUp(): IVersion.ISetup {
        return Setup()
    }

    private class Setup : VersionStandard.Setup() {
        /**
         * 通道aes信息使用标志
         * @return true 开启此功能
         */
        override fun openChannelAesInfo(): Boolean = true

        /**
         * 是否显示通知开关（默认不显示）
         * @return 显示通知开关
         */
        override fun showPush(): Boolean = true
    }

    override fun getMap(): VersionStandard.Map {
        return Map()
    }

    /**
     * Enables map offset. All other map flags stay false.
     */
    class Map : VersionStandard.Map() {
        /**
         * 是否需要进行百度/高德/谷歌地图偏移,默认false 否
         * @return true 需要偏移 否则无偏移
         */
        override fun isNeedOffset(): Boolean = true
    }

    override fun getStartUp(): IVersion.IStartUp {
        return StartUp()
    }

    /**
     * Marks this as the base version. VersionHolder installs VersionBd as the active version.
     */
    class StartUp : VersionStandard.StartUp() {
        /**
         * 是否初始版本【默认false】
         * @return true 是初始版本
         */
        override fun baseVersion() = true
    }

}
