/*
 * Pulls a creative ID out of an AdColony ad view. setAdView passes the view and the stored
 * reflection config to AdDataExtractor2, then reads info.metadata.raw_ad_creative_id from the JSON
 * that comes back. creativeId is the only state. It stays null until that read succeeds, and every
 * other override returns a fixed empty value.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdColonyReflectionHandler(
    private val adFormat: AdFormat,
    private val config: AdConfigHolder,
    private val cidReflectionId: ReflectionId
) : AdMetaDataExtractor<Any>() {

    override var creativeId: String? = null

    /**
     * Gives an empty string until a creative ID has been extracted.
     */
    override val extractorName: String get() {
        return creativeId ?: ""
    }

    override val refType: AdDataType get() {
        return AdDataType.UNKNOWN
    }

    override val metaDataSource: NativeAdType? get() {
        return null
    }

    override fun getData(): Void? {
        return null
    }

    override fun clearAdView() {
    }

    override fun release() {
    }

    /**
     * adView.get() is null once the view has been collected, and that null goes to the extractor
     * unchecked.
     */
    override fun setAdView(adView: WeakReference<Any>) {
        val sdk = AdSdk.ADCOLONY
        val adColonyConfig = config.cidConfig
        val router = AdDataExtractor2.extract(
            cidReflectionId,
            adView.get(),
            adColonyConfig.me,
            adColonyConfig.keys,
            adColonyConfig.getActualMd(sdk, adFormat)
        )

        // A null result or a missing object leaves creativeId unchanged, but a missing key inside
        // metadata makes optString return an empty string, which still overwrites it.
        router?.optJSONObject("info")
            ?.optJSONObject("metadata")
            ?.optString("raw_ad_creative_id")
            ?.let { creativeId = it }
    }
}
