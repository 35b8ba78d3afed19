package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Holds the metadata JSON read from a Facebook banner view, so the getters return empty or null
 * until a banner config has loaded and an extraction has run.
 */
internal class FacebookBannerAdapter3(private val mediationSdk: AdSdk) : AdMetaDataExtractor<Any?>() {
    private var adJson: JSONObject? = null
    private var bannerConfig: BannerConfig3? = null

    init {
        loadBannerConfig()
    }

    /**
     * Extracts the ad metadata JSON from the given ad view.
     * Leaves the current data untouched while no banner config is loaded.
     * @param adView - the ad view to read the metadata from
     */
    override fun setAdView(adView: WeakReference<Any?>) {
        // With no banner config loaded the previous adJson stays as it was, possibly stale data
        // from an earlier view.
        bannerConfig?.let {
            adJson = AdDataExtractor2.extractJson(
                ReflectionId.FACEBOOK_BANNER_JSON,
                adView.get(),
                it.dataConfig.getMe(),
                it.dataConfig.getKeys(),
                it.dataConfig.getActualMd(mediationSdk, AdFormat.BANNER)
            )
        }
    }

    /**
     * Reloads the banner configuration
     */
    override fun clearAdView() {
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        // The unchecked cast throws if the registered banner object is null or of another type, so
        // the constructor and clearAdView can fail here.
        bannerConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.FACEBOOK, AdFormat.BANNER) as BannerConfig3
    }

    /**
     * Get the extracted ad metadata
     * @return The extracted ad metadata JSON, if any
     */
    override fun getData(): JSONObject? {
        return adJson
    }

    /**
     * Get adRefType
     * @return Always MRAID
     */
    override val refType: AdDataType get() {
        return AdDataType.MRAID
    }

    /**
     * Get Creative type
     * @return Always HTML
     */
    override val platform: CreativeType3 get() {
        return CreativeType3.HTML
    }

    /**
     * Get the "ct" value of the ad metadata
     * @return the "ct" value, or an empty string
     */
    override val extractorName: String get() {
        // Yields an empty string both when no JSON is held and when "ct" is absent.
        return (adJson?.optString("ct")).orEmpty()
    }

    /**
     * Get the request id of the ad metadata
     * @return String - request id that can be found in ad meta data
     */
    override val creativeId: String? get() {
        return adJson?.optString("request_id")
    }

    /**
     * Get the markup of the ad metadata
     * @return String - markup that can be found in ad meta data
     */
    override val adSlot: String? get() {
        return adJson?.optString("markup")
    }

    override fun release() {
        // Only the extracted JSON is dropped; the banner config stays loaded for the next view.
        adJson = null
    }

}
