/*
 * Runs an intercom session in the background, switched by EventBus messages. OpenTalk and
 * CloseTalk handlers run on the main thread, record the state in isOpenTalk, and hand the
 * TalkUtils call to an RxJava io thread. When the service is destroyed, the session is closed only
 * if the last message was an open.
 */
package com.symetia.ceibaii.activity

import com.symetia.ceibaii.entity.MsgEvent
import com.symetia.ceibaii.utils.LogUtils
import com.symetia.ceibaii.utils.TalkUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 对讲、录音、录像服务
 *
 */
class TalkService : BaseService() {

    /**
     * Written only by the main-thread event handlers and read in onDestroy; true means the last
     * message was OpenTalk.
     */
    private var isOpenTalk: Boolean = false

    override fun onDestroy() {
        // super.onDestroy unregisters from EventBus first, so no later event can change isOpenTalk
        // after this check.
        super.onDestroy()
        if (!isOpenTalk) return
        Observable.fromCallable { closeTalk() }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openTalkEvent(openTalk: MsgEvent.OpenTalk) {
        isOpenTalk = true
        // The Int returned by TalkUtils is not used; fromCallable only moves the blocking call off
        // the main thread.
        Observable.fromCallable { openTalk() }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeTalkEvent(closeTalk: MsgEvent.CloseTalk) {
        isOpenTalk = false
        Observable.fromCallable { closeTalk() }
                .subscribeOn(Schedulers.io())
                .subscribe()
    }

    private fun openTalk(): Int {
        LogUtils.e(TAG, "openTalk()")
        return TalkUtils.openTalk(applicationContext)
    }

    private fun closeTalk(): Int {
        LogUtils.e(TAG, "closeTalk()")
        return TalkUtils.closeTalk()
    }

    private companion object {
        private val TAG = TalkService::class.java.simpleName
    }
}
