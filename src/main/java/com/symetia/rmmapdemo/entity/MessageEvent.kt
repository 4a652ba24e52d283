package com.symetia.rmmapdemo.entity

/**
 * 推送消息事件
 */
class MessageEvent {
    /**
     * The push registration id, null when the push service gave none.
     */
    class PushToken(val token: String?)

    /**
     * A push notification was opened.
     */
    class AlarmPush
}
