/*
 * Reads screen facts from a Context's resources on each call, with nothing cached, so the values
 * follow the current configuration and orientation.
 */
package com.cymevia.general.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point

object ScreenUtils {
    /**
     * A device counts as a tablet when its smallest width is at least 600dp, whatever the current
     * orientation.
     */
    @JvmStatic
    fun getIsTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The diagonal in inches, from the pixel size and the physical dots per inch.
     */
    @JvmStatic
    fun getDeviceScreenSizeInInches(context: Context): Double {
        val metrics = context.resources.displayMetrics
        // Example: 1080 px at 420 xdpi and 2400 px at 420 ydpi give 2.57 and 5.71 inches, a
        // 6.27-inch diagonal.
        val x = metrics.widthPixels / metrics.xdpi.toDouble()
        val y = metrics.heightPixels / metrics.ydpi.toDouble()
        return Math.sqrt(x * x + y * y)
    }

    /**
     * Uses the system's resources rather than a Context, so 16dp at density 2.75 gives 44 px.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    @JvmStatic
    fun getScreenOrientation(activity: Activity): Int = activity.resources.configuration.orientation
}
