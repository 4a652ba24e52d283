/*
 * Mirrors the three methods of SurfaceHolder.Callback, each with an extra leading position
 * argument.
 */
package com.symetia.rmsurface

import android.view.SurfaceHolder

/**
 * 视频画面的 surface 回调, 带画面所属的通道
 */
interface OnMySurfaceHolderCallback {
    fun mySurfaceCreated(position: Int, holder: SurfaceHolder)

    fun mySurfaceChanged(position: Int, holder: SurfaceHolder, format: Int, width: Int, height: Int)

    fun mySurfaceDestroyed(position: Int, holder: SurfaceHolder)
}
