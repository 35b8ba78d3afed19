/*
 * Reads one string from an ad object along a JSON reflection path given by the config and serves
 * it as adSlot. The first non-blank result is cached, and release clears it so that the next
 * setAdView extracts again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class JsonAdDataExtractor(
    val config: AdConfigBase?,
    val mediationSdk: AdSdk,
    val adFormat: AdFormat,
    val refId: ReflectionId,
) : AdMetaDataExtractor<Any>() {

    private var cachedValue: String? = null

    override fun setAdView(adView: WeakReference<Any>) {

        // Only a non-blank cached value skips the work, so a blank or null one leads to another
        // attempt.
        if (!cachedValue.isNullOrBlank()) return
        config ?: return

        adView.get()?.let { ad ->
            config.jsonConfig?.let { dataDetails ->

                AdDataExtractor2.extractJson(
                    refId,
                    ad,
                    dataDetails.me,
                    dataDetails.keys,
                    dataDetails.getActualMd(mediationSdk, adFormat)
                ).let {
                    // A null JSON result, or a missing value key, leaves cachedValue null.
                    cachedValue = it?.optString(dataDetails.value)
                }
            }
        }
    }

    override val extractorName: String
        get() = ""

    override fun clearAdView() {
        // no-op
    }

    override val adSlot: String?
        get() = cachedValue

    override fun release() {
        cachedValue = null
    }

    override fun getData(): Nothing? {
        return null
    }
}
