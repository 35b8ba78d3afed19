/*
 * Pulls a Chartboost full-screen Ad out of an object through ReflectionHelper, returning null when
 * the Chartboost Ad class check fails.
 */
package p.haeg.adnetwork

import com.chartboost.sdk.ads.Ad

object ChartboostAdHelper {

    /**
     * A null md is passed on as 0.
     */
    fun getChartboostAd(ad: Any?, md: Int?): Any? {
        return if (!ClassAvailability.isClassAvailable("com.chartboost.sdk.ads.Ad")) null else ReflectionHelper.extract(
            ReflectionId.CHARTBOOST_FULL_SCREEN_AD, Ad::class.java, ad, md ?: 0
        )
    }

}
