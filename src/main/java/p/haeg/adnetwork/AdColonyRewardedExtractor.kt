/*
 * Pulls creative metadata out of an AdColony rewarded ad object by reflection and caches it.
 * setAdView stores the creative id and the metadata JSON as text, and extractorName and getData
 * read those cached values back. release drops only the data string.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdColonyRewardedExtractor(
    val reflectionId: ReflectionId,
    val config: AdColonyRewardedConfig,
) : AdMetaDataExtractor<Any>() {

    /**
     * Metadata object serialized to text; null until an extraction succeeds and again after
     * release.
     */
    private var adData: String? = null

    override val metaDataSource: Nothing?
        get() = null
    private var isVideo: Boolean = false
    override var creativeId = ""

    override fun setAdView(adView: WeakReference<Any>) {
        adView.get()?.let { ad ->
            if (creativeId.isBlank() || adData == null) {
                val config = config.cidConfig
                AdDataExtractor2.extract(
                    reflectionId,
                    ad,
                    config.me,
                    config.keys,
                    config.getActualMd(AdSdk.ADCOLONY, AdFormat.REWARDED)
                )?.optJSONObject("info")?.optJSONObject("metadata")?.let {
                    // A missing key yields an empty string, which keeps the blank check true so
                    // later calls try again.
                    creativeId = it.optString("raw_ad_creative_id", "")
                    adData = it.toString()
                }
            }
        }
    }

    /**
     * Within this class isVideo is only ever false, so NORMAL is what this returns.
     */
    override val platform: CreativeType3 get() {
        return if (isVideo) {
            CreativeType3.VIDEO
        } else {
            CreativeType3.NORMAL
        }
    }

    override val extractorName: String get() {
        return creativeId
    }

    override fun getData(): String? {
        return adData
    }

    override fun release() {
        adData = null
    }

    override fun clearAdView() {
    }
}
