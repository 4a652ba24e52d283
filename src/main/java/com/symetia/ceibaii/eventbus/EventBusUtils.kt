/*
 * Wraps the default EventBus so a subscriber can be registered or unregistered more than once
 * without error, and events can be posted either plainly or as sticky.
 */
package com.symetia.ceibaii.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * EventBus 工具: registration and posting on the default bus.
 */
object EventBusUtils {

    /**
     * The isRegistered check turns a repeated call into a no-op instead of EventBus's
     * already-registered exception.
     */
    fun registerEventBus(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unRegisterEventBus(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun eventBusPost(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * A sticky event stays on the bus, so a subscriber registered later still receives the latest
     * event of that type.
     */
    fun eventBusPostSticky(event: Any) {
        EventBus.getDefault().postSticky(event)
    }
}
