package com.symetia.ceibaii.version

/**
 * Version Of Standard【标准公版】
 */
open class VersionStandard : IVersion {

    /**
     * Each getter returns a fresh group object. A subclass overrides one getter to swap that group
     * and inherits the rest.
     */
    override fun getUserAgreement(): IVersion.IUserAgreement {
        return UserAgreement()
    }

    override fun getMap(): IVersion.IMap {
        return Map()
    }

    override fun getStartUp(): IVersion.IStartUp {
        return StartUp()
    }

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
     * Both flags are false. VersionBd sets baseVersion to true, and VersionT_Guard forces it to
     * false.
     */
    open class StartUp : IVersion.IStartUp {

        /**
         * 是否初始版本【默认false】
         * @return false 不是初始版本
         */
        override fun baseVersion(): Boolean {
            return false
        }

        /**
         * 是否隐藏设置页启动页相关相关项(默认否-不隐藏)
         * @return true-隐藏 false-不隐藏
         */
        override fun resetStartUp(): Boolean {
            return false
        }

    }

    /**
     * Off by default. VersionBd turns it on, which makes the login page require the agreement to
     * be checked.
     */
    open class UserAgreement : IVersion.IUserAgreement {
        /**
         * 显示用户服务协议及隐私友协议【默认false, 不显示】，设置为true时，进入登录页面需要勾选
         * @return false 不显示用户服务协议
         */
        override fun showUserAgreement(): Boolean {
            return false
        }
    }

    /**
     * Every login flag here is false except showLoginTitleIcon, showPwdIcon, showBaiduMap and
     * isUnInit, which return true.
     */
    open class Login : IVersion.ILogin {
        /**
         * 是否重置登录页面文字颜色
         * @return true 重置 否则不重置
         */
        override fun resetLoginTextColor(): Boolean {
            return false
        }

        /**
         * 是否重置登录页面样式
         * @return true 重置 否则不重置
         */
        override fun resetLoginStyle(): Boolean {
            return false
        }

        /**
         * 是否隐藏登录页面左上角图标【图标或文字中的其中一个 】
         * @return true 显示 否则隐藏
         */
        override fun showLoginTitleIcon(): Boolean {
            return true
        }

        /**
         * 登录页面左上角为文字
         * @return true 展示文字 否则展示图片
         */
        override fun showLoginTitleText(): Boolean {
            return false
        }

        /**
         * 登录页面样式切换 Type_Text_Right、Type_Bottom
         * @return true -切换 Type_Bottom login_bottom样式
         */
        override fun showBottomStyle(): Boolean {
            return false
        }

        /**
         *  是否显示登录页面高级选项
         * @return true 展示 否则不展示
         */
        override fun showAdvanceSetting(): Boolean {
            return false
        }

        /**
         * 是否显示自动注销
         * @return true 展示 否则不展示
         */
        override fun showAutoLogout(): Boolean {
            return false
        }

        /**
         * 隐藏密码显示按钮【默认隐藏】
         * @return true-隐藏（不显示） false-不隐藏（显示）
         */
        override fun showPwdIcon(): Boolean = true

        /**
         * 是否打开使用md5加密。默认false
         * @return true 使用 默认false 不使用
         */
        override fun pwdUseMd5(): Boolean = false

        /**
         * 是否打开马赛克功能 默认false
         * @return 是否打开马赛克功能
         */
        override fun turnOnMosaic(): Boolean = false

        /**
         * 是否需要展示百度地图,默认true 显示
         * @return true 展示 否则不展示
         */
        override fun showBaiduMap(): Boolean {
            // VersionEchomaster and VersionForesightPro override this to false.
            return true
        }

        /**
         * 是否清空配置信息,默认true 清空
         * @return true 清空 否则不清空
         */
        override fun isUnInit(): Boolean {
            return true
        }
    }

    /**
     * uploadBuglyLog is the only setup flag that is true by default. The encryption flags below
     * decide whether the EncryptUtil setters do anything.
     */
    open class Setup : IVersion.ISetup {

        /**
         * 是否上传BUGLY日志（默认是）
         * @return 上传BUGLY日志-true
         */
        override fun uploadBuglyLog(): Boolean {
            // Gates BuglyUtil.startBugly. Versions built on this class run it unless they override
            // the flag.
            return true
        }

        /**
         * 是否开启TLS加密（默认否）
         * @return true-开启 false-不开启
         */
        override fun openTlsEncrypt(): Boolean {
            // False makes both EncryptUtil.setMediaTlsEncrypt and setPlatformTlsEncrypt return
            // without effect.
            return false
        }

        /**
         * 视频加密（默认不加密）
         * @return true-使用AES秘钥加密 false-不加密
         */
        override fun openVideoEncrypt(): Boolean {
            // False makes EncryptUtil.setAvEncrypt return without effect.
            return false
        }

        /**
         * 是否关闭动态库打印日志功能（默认否）
         * @return true-关闭 false-使用
         */
        override fun closePrintLog(): Boolean {
            return false
        }

        /**
         * 是否允许复位主控关闭视频时间
         * @return 复位主控关闭视频时间
         */
        override fun resetAutoCloseVideoTime(): Boolean {
            return false
        }

        /**
         * 是否显示状态码信息的BUGLY打印日志
         * @return true-显示 false-不显示
         */
        override fun showBuglyPrintLog(): Boolean {
            return false
        }

        /**
         * 通道aes信息使用标志
         * @return false 关闭此功能
         */
        override fun openChannelAesInfo(): Boolean {
            // False makes EncryptUtil.setAllChannelAesInfo return without effect. VersionBd turns
            // it on.
            return false
        }

        /**
         * 是否显示通知开关（默认不显示）
         * @return 隐藏通知开关
         */
        override fun showPush(): Boolean {
            // VersionBd and VersionT_Guard show the push switch. VersionEchomaster and
            // VersionForesightPro keep it hidden.
            return false
        }

        /**
         * 是否显示告警声+开关（默认不显示）
         * @return 隐藏开关
         */
        override fun showPushSoundAlert(): Boolean {
            return false
        }

        /**
         * 是否显示自动注销
         * @return true 展示 否则不展示
         */
        override fun showSetupAutoLogout(): Boolean {
            return false
        }

        /**
         * 速度单位是否使用mph
         * @return false 不使用
         */
        override fun showSpeedUnitOfMph(): Boolean {
            return false
        }
    }

    /**
     * Page flags, the text box, the data centre and playback GPS default to true; the rest are
     * false. VersionBd and VersionEchomaster enable talk, and Version1318 enables four tabs.
     */
    open class Tab : IVersion.ITab {

        /**
         * 是否旧版本，默认不是旧版本
         * @return false 不是旧版本
         */
        override fun isOldVersion(): Boolean {
            return false
        }

        /**
         * 视频列表展示中的功能 默认false
         * @return 是否单向对讲
         */
        override fun showTalk(): Boolean {
            return false
        }

        /**
         * 设置链左上角返回键图标(默认不让修改)
         * @return true-使用返回键图标
         */
        override fun resetLandBackIcon(): Boolean {
            return false
        }

        /**
         * 供V1318版本使用
         * @return 是否显示4标签(默认为false)
         */
        override fun showFourTab(): Boolean = false

        /**
         * 是否有设备播放页面
         * @return true 有页面
         */
        override fun showDevicePlay() = true

        /**
         * 是否有服务器/平台回放页面
         * @return true 有页面
         */
        override fun showServerPlay() = true

        /**
         * 是否有证据/本地回放页面
         * @return true 有页面
         */
        override fun showEvidencePlay() = true

        /**
         * 是否有视频列表左上角文本框(默认true,需要设置搜索文本)
         * @return true 有文本框
         */
        override fun showText() = true

        /**
         * 是否显示数据中心功能（默认true）
         * @return true 不隐藏该功能
         */
        override fun showDataCenter() = true

        /**
         * 是否显示回放gps功能（默认显示）
         * @return 不隐藏该功能
         */
        override fun showPlaybackGps() = true
    }

    /**
     * All map flags default to false. VersionBd enables only the offset.
     */
    open class Map : IVersion.IMap {

        /**
         * 是否需要进行百度/高德/谷歌地图偏移,默认false 否
         * @return true 需要偏移 否则无偏移
         */
        override fun isNeedOffset(): Boolean {
            return false
        }

        /**
         * 是否在报警预览页中显示报警grop+ICON（默认不显示）
         * @return 隐藏报警grop+ICON
         */
        override fun showGroup(): Boolean {
            return false
        }

        /**
         * 复原地图等级（默认不展示此功能）
         * @return 隐藏复原地图等级
         */
        override fun showRestoreOriginalLevelIcon(): Boolean {
            return false
        }

        /**
         * 车辆详情-左滑检修（默认不展示此功能）
         * @return 隐藏左滑检修按钮
         */
        override fun showVehicleDetail(): Boolean {
            return false
        }

        /**
         * 地图右侧显示车辆状态图标 默认不显示
         * @return true-显示地图右侧显示车辆状态图
         */
        override fun showRightVehicleStateIcon(): Boolean {
            return false
        }

        /**
         * 百度地图最远缩放级别 默认不显示
         * @return true-显示百度地图最远缩放级别
         */
        override fun showMapMaxLevel(): Boolean {
            return false
        }

        /**
         * 地址逆地理编码 默认不展示此功能
         * @return 隐藏地址逆地理编码
         */
        override fun showAddressReverseGeoCoding(): Boolean {
            return false
        }
    }

}
