/*
 * A NativeSurfaceView subclass that tags touch gestures and surface lifecycle events with a
 * channel number and passes them to optional listeners. Every touch event goes straight into a
 * GestureDetector that drives two listeners: one that mostly ignores gestures, and one that
 * reports single and double taps. setChannel stores the channel and registers this view as a
 * callback on its holder. The surface overrides call super, then forward each event with that
 * channel to onMySurfaceHolderCallback.
 */
package com.symetia.rmsurface

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.symetia.decode.NativeSurfaceView

class VideoSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NativeSurfaceView(context, attrs, defStyleAttr) {

    private var mGestureDetector: GestureDetector? = null
    var onMyVideoDoubleTapListener: OnMyVideoDoubleTapListener? = null
    var onMyVideoSingleTapListener: OnMyVideoSingleTapListener? = null
    var onVideoFrameDoubleTapListener: OnVideoFrameDoubleTapListener? = null
    var onMySurfaceHolderCallback: OnMySurfaceHolderCallback? = null
    private var mChannel: Int = 0

    init {
        initGestureDetector()
    }

    private fun initGestureDetector() {
        mGestureDetector = GestureDetector(context, OnMyGestureListener())
        mGestureDetector?.setOnDoubleTapListener(OnMyDoubleTapListener())
    }

    /**
     * Not an inner class, so it cannot reach the view's listeners; it only logs long presses and
     * show presses.
     */
    private class OnMyGestureListener: GestureDetector.OnGestureListener {

        /**
         * Its return values go unused, since dispatchTouchEvent ignores what the detector returns.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            Log.d("OnMyGestureListener", "onLongPress")
        }

        override fun onShowPress(e: MotionEvent) {
            Log.d("OnMyGestureListener", "onShowPress")
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }
    }


    /**
     * Inner so it can read mChannel and the view's listener fields.
     */
    private inner class OnMyDoubleTapListener: GestureDetector.OnDoubleTapListener{

        /**
         * GestureDetector calls this only once the double-tap timeout passes without a second tap,
         * so a double tap never also reports a single tap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            this@VideoSurfaceView.onMyVideoSingleTapListener?.onMyVideoSingleTap(mChannel)
            return true
        }

        /**
         * Starts at 0, so the first double tap is always at least 1000 ms after it and gets
         * through.
         */
        private var oldTime: Long = 0
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // 两次双击间隔不足1秒时不回调
            if (this@VideoSurfaceView.onMyVideoDoubleTapListener != null) {
                val newTime = System.currentTimeMillis()
                val timeJG = newTime - oldTime
                if (timeJG >= 1000) {
                    this@VideoSurfaceView.onMyVideoDoubleTapListener?.onMyVideoDoubleTap(mChannel)
                }
                // Updated even when the callback was skipped, so double taps at 5000, 5600 and
                // 6400 ms report only the first: each gap is measured from the previous tap, not
                // the last reported one.
                oldTime = newTime
            }
            // The frame listener is not throttled and fires on every double tap, also after the
            // throttled one above.
            if (this@VideoSurfaceView.onVideoFrameDoubleTapListener != null) {
                this@VideoSurfaceView.onVideoFrameDoubleTapListener?.onVideoFrameDoubleTapListener(mChannel)
                return true
            }
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return true
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        Log.d("VideoSurfaceView", "mySurfaceCreated mChannel:${mChannel}")
        onMySurfaceHolderCallback?.mySurfaceCreated(mChannel, holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        super.surfaceChanged(holder, format, width, height)
        Log.d("VideoSurfaceView", "mySurfaceChanged mChannel:${mChannel}")
        onMySurfaceHolderCallback?.mySurfaceChanged(mChannel, holder, format, width, height)
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        super.surfaceDestroyed(surfaceHolder)
        Log.d("VideoSurfaceView", "mySurfaceDestroyed mChannel:${mChannel}")
        onMySurfaceHolderCallback?.mySurfaceDestroyed(mChannel, surfaceHolder)
    }

    /**
     * Feeds every event to the detector and claims it without calling super, so the detector sees
     * whole gesture sequences, while onTouchEvent and any touch or click listeners set on this
     * view are never invoked.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector?.onTouchEvent(event)
        return true
    }

    fun getChannel(): Int {
        return mChannel
    }

    /**
     * Besides storing the channel, adds this view to its own SurfaceHolder's callbacks so the
     * surface overrides above receive its events.
     */
    fun setChannel(channel: Int) {
        mChannel = channel
        holder.addCallback(this)
    }

    /**
     * Each listener here is given the channel stored by setChannel.
     */
    interface OnMyVideoDoubleTapListener {
        fun onMyVideoDoubleTap(channel:Int)
    }

    interface OnVideoFrameDoubleTapListener {
        fun onVideoFrameDoubleTapListener(channel:Int)
    }

    interface OnMyVideoSingleTapListener {
        fun onMyVideoSingleTap(channel:Int)
    }
}
