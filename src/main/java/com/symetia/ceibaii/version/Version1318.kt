/*
 * Same as VersionStandard, except that its Tab turns on the four-tab layout through showFourTab.
 */
package com.symetia.ceibaii.version

/**
 * Version Of 13.18
 */
class Version1318 : VersionStandard() {

    override fun getTab(): VersionStandard.Tab {
        return Tab()
    }

    class Tab : VersionStandard.Tab() {
        /**
         * 供V1318版本使用
         * @return 是否显示4标签(默认为false)
         */
        override fun showFourTab(): Boolean = true
    }
    
}
