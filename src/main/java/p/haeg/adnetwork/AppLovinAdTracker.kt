/*
 * Reads the first ad's JSON, its ad ID and the response's event ID from an AppLovin object, using
 * reflection and the response details held in config. It keeps them only when the response's zone
 * key matches the placement ID. setAdView fills this state once, and later calls do nothing until
 * clearState resets all three fields. clearAdView leaves the state untouched.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class AppLovinAdTracker(
    private val config: AdDetails?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?
) : AdViewHolder<Any?> {

    private var adJson: JSONObject? = null
    private var adId: String? = null
    private var eventId: String? = null
    override fun getData(): JSONObject? = adJson
    fun getAdId(): String? = adId
    fun getEventId(): String? = eventId

    fun clearState() {
        adJson = null
        adId = null
        eventId = null
    }

    override fun setAdView(adView: WeakReference<Any?>) {
        // A held adJson blocks re-extraction; the class check keeps the AppLovinSdk references
        // below from running when the SDK is absent.
        if (adJson == null && ClassAvailability.isAvailable("com.applovin.sdk.AppLovinSdk")) {
            var nativeAdObject: Any? = adView.get()
            // For the SDK object the native ad is reached by reflection; any other object is used
            // as is, and a failed reflection keeps the original.
            if (adView.get() is AppLovinSdk) {
                ReflectionHelper.extract(
                    ReflectionId.APPLOVIN_NATIVE_OBJECT,
                    AppLovinSdk::class.java,
                    adView.get(),
                    9
                )?.let {
                    nativeAdObject = it
                }
            }
            val adObject = config?.let {
                AdDataExtractor2.extract(
                    ReflectionId.F0,
                    nativeAdObject,
                    it.responseDetails.me,
                    it.responseDetails.keys,
                    it.responseDetails.getActualMd(
                        mediationSdk,
                        adFormat
                    )
                )
            }

            adObject?.let {
                try {
                    // The zone key is compared case-insensitively; a mismatch leaves every field
                    // unset.
                    if (MaxAdHelper.getZoneKey(it).equals(placementId, ignoreCase = true)) {
                        val adsArray = it.getJSONArray("ads")
                        // The event ID is stored even when the ads array is empty, so eventId can
                        // be set while adId and adJson stay null.
                        eventId = it.optString("event_id")
                        if (adsArray.length() > 0) {
                            val adJson = adsArray.getJSONObject(0)
                            adId = adJson.optString("ad_id")
                            this.adJson = adJson
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    override fun clearAdView() {
        // No-op
    }
}
