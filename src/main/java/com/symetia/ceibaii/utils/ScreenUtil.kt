/*
 * Rescales an activity's display metrics so that layouts measured in dp span the screen the same
 * way on any device. Each public entry point takes the application's pixel size along one edge and
 * turns it into a target density. setCustomDensity then writes that density into the activity's
 * metrics, keeping the application's ratio of text scale to density.
 */
package com.symetia.ceibaii.utils

import android.app.Activity
import android.app.Application
import kotlin.math.max
import kotlin.math.min

/**
 * 屏幕适配: scales the activity's density so that the design width (short edge 360dp, long edge
 * 640dp) fills the screen whatever its real density.
 */
object ScreenUtil {
    private const val DESIGN_SHORT_EDGE_DP = 360f
    private const val DESIGN_LONG_EDGE_DP = 640f

    @JvmStatic
    fun setCustomDensityByShortEdge(activity: Activity, application: Application) {
        val metrics = application.resources.displayMetrics
        // On a 1080x1920 screen this gives 1080 / 360 = 3.0, so 360dp spans the short edge
        // exactly.
        setCustomDensity(activity, application, min(metrics.widthPixels, metrics.heightPixels) / DESIGN_SHORT_EDGE_DP)
    }

    @JvmStatic
    fun setCustomDensityByLongEdge(activity: Activity, application: Application) {
        val metrics = application.resources.displayMetrics
        // The same screen gives 1920 / 640 = 3.0 here as well; a screen whose aspect differs from
        // 9:16 gets different results from the two methods.
        setCustomDensity(activity, application, max(metrics.widthPixels, metrics.heightPixels) / DESIGN_LONG_EDGE_DP)
    }

    private fun setCustomDensity(activity: Activity, application: Application, density: Float) {
        val appMetrics = application.resources.displayMetrics
        val activityMetrics = activity.resources.displayMetrics
        // Keeps the user's font scale: with an app scaledDensity of 3.3 and density of 3.0 (font
        // scale 1.1), a new density of 2.0 gives 2.2.
        activityMetrics.scaledDensity = density * appMetrics.scaledDensity / appMetrics.density
        activityMetrics.density = density
        // 160 dpi is density 1.0, and the product is truncated, so a density of 2.75 gives 440.
        activityMetrics.densityDpi = (160 * density).toInt()
    }
}
