package com.symetia.ceibaii.utils

import android.content.Context
import android.media.AudioManager

import com.symetia.ceibaii.biz.IBaseBiz

/**
 * 对讲工具: talk with the logged-in device, the phone's audio set for a call while it lasts.
 */
object TalkUtils {
    private val TAG = TalkUtils::class.java.simpleName
    private var audioManager: AudioManager? = null

    /**
     * @return 0 on success
     */
    fun openTalk(context: Context): Int {
        val manager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        manager.mode = AudioManager.MODE_IN_COMMUNICATION
        manager.isSpeakerphoneOn = true
        audioManager = manager
        val result = IBaseBiz.mNetDevice.openTalk(false)
        LogUtils.d(TAG, "openTalk result = $result")
        return result
    }

    /**
     * @return 0 on success
     */
    fun closeTalk(): Int {
        val result = IBaseBiz.mNetDevice.closeTalk()
        audioManager?.mode = AudioManager.MODE_NORMAL
        audioManager = null
        LogUtils.d(TAG, "closeTalk result = $result")
        return result
    }
}
