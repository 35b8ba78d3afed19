package com.cymevia.general.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import java.util.UUID

object Utils {
    private var defaultUserAgent: String? = null
    private var sessionId: String? = null

    /**
     * Reads what later requests need from the Context once, at init: the WebView's user agent.
     */
    @JvmStatic
    fun preInitiate(context: Context) {
        try {
            // May throw when the WebView can't be reached; getDefaultUserAgent then falls back to
            // the http.agent property.
            defaultUserAgent = WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            KPLogger.e("preInitiate: ${e.message}")
        }
    }

    @JvmStatic
    fun getDefaultUserAgent(): String? = defaultUserAgent ?: System.getProperty("http.agent")

    @JvmStatic
    fun getCarrierName(context: Context): String {
        // Any failure, such as a missing telephony service, gives an empty name.
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The active network's type name, for example "WIFI" or "MOBILE", or "" when offline.
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network.
            cm.activeNetworkInfo?.typeName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * One random id for the life of the process.
     */
    @JvmStatic
    @Synchronized
    fun getSessionId(context: Context): String? {
        // Synchronized, so two first callers on different threads still get the same id.
        if (sessionId == null) sessionId = UUID.randomUUID().toString()
        return sessionId
    }

    @JvmStatic
    fun getCacheBuster(): String = System.currentTimeMillis().toString()

    /**
     * The size of the activity's window (the whole display when realSize), or of the display
     * metrics without an activity.
     */
    @JvmStatic
    fun getScreenSizeTemp(activity: Activity?, realSize: Boolean): Point {
        val point = Point()
        if (activity != null) {
            val display = activity.windowManager.defaultDisplay
            // getSize leaves out system decorations such as the navigation bar; getRealSize counts
            // them.
            if (realSize) display.getRealSize(point) else display.getSize(point)
        } else {
            val metrics = android.content.res.Resources.getSystem().displayMetrics
            point.set(metrics.widthPixels, metrics.heightPixels)
        }
        return point
    }
}
