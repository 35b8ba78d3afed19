/*
 * Stateless helpers: package and WebView presence checks, a Base64 shape test, a population
 * standard deviation, numeric comparison of dotted versions, and a store URL builder.
 */
package p.haeg.adnetwork

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.CookieManager
import kotlin.math.min
import kotlin.math.sqrt

object AppUtils {

    /**
     * Checks if the specified package is enabled on the device.
     * Works for Android 13 + / Android 12 and lower using different flags.
     */
    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        // getPackageInfo throws when the package is not installed; runCatching turns that, and any
        // other failure, into false.
        return runCatching {
            // API 33 and later use the PackageInfoFlags overload; older releases use the int flags
            // overload.
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                context.packageManager.getPackageInfo(
                    packageName,
                    0
                )
            }
            packageInfo.applicationInfo?.enabled == true
        }.getOrDefault(false)
    }

    fun isBase64(data: String?): Boolean {
        // Accepts groups of four characters from the standard alphabet with at most two trailing
        // "=" pads. "abc=" passes, "abc" fails the length check, and "ab=c" fails the regex.
        return data != null
                && data.length % 4 == 0
                && "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$".toRegex().matches(data)
    }

    fun isWebViewInstalled(context: Context): Boolean {
        // Checking Google/AOSP System WebView, otherwise whether CookieManager can be obtained
        return (AppUtils.isPackageEnabled(context, "com.google.android.webview")
                || AppUtils.isPackageEnabled(context, "com.android.webview"))
                || runCatching { CookieManager.getInstance() }.isSuccess
    }

    /**
     * An empty list gives 0. Example: [2, 4] has mean 3 and squared differences summing to 2, so
     * the variance is 2 / 2 = 1 and sqrt(1) gives 1.
     */
    fun calculateStandardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) return 0
        // Divides by n rather than n - 1, so this is the population deviation; toLong truncates
        // the result, so sqrt(2) gives 1.
        val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
        val variance = listOfNumbers.asSequence().map { duration ->
            val diff = duration - mean
            diff * diff
        }.sum() / listOfNumbers.size
        return sqrt(variance).toLong()
    }

    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) return 0
        // Each segment must parse with toInt; a segment like "a" in "1.a" throws
        // NumberFormatException.
        val version1Array = firstVersion.split(".")
        val version2Array = secondVersion.split(".")
        // Segments are compared as numbers, not text: "1.10" against "1.9" returns 1 at the second
        // segment.
        for (i in 0 until min(version1Array.size, version2Array.size)) {
            when {
                version1Array[i].toInt() > version2Array[i].toInt() -> return 1
                version1Array[i].toInt() < version2Array[i].toInt() -> return -1
            }
        }
        // When all shared segments tie, the version with more segments wins, so "1.2.0" against
        // "1.2" gives 1.
        return when {
            version1Array.size > version2Array.size -> 1
            version1Array.size < version2Array.size -> -1
            else -> 0
        }
    }

    fun getPlayStoreUrl(applicationId: String?): String {
        return "https://play.google.com/store/apps/details?id=$applicationId"
    }
}
