package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Reads an AdMob full-screen ad's response JSON out of its ad object by reflection, with the
 * format's AdMob config ("tag": me, keys, md); the config's value key names the creative id.
 * When the load state is a bidding redirect with a raw tag, that tag is the markup.
 */
internal class ScarAdObjectProvider(
    private val mediatorSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: ReflectionId,
    private val adLoadState: AdLoadState?,
) : AdMetaDataExtractor<Any>() {

    private var config: AdConfigBase? = null
    private var data: JSONObject? = null
    override var creativeId: String? = null

    init {
        loadConfig()
    }

    fun loadConfig() {
        // A config that is not an AdConfigBase gives null, and setAdView then does nothing.
        config = AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, adFormat) as? AdConfigBase
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // The first JSON found is kept until release().
        if (data != null) return
        val details = config?.jsonConfig ?: return
        // The md is the one set for this mediator and format.
        data = AdDataExtractor2.extractJson(refId, adView.get(), details.me, details.keys, details.getActualMd(mediatorSdk, adFormat))
        // The config names the creative id key, "creativeId" by default. A value that is not a
        // string gives null.
        creativeId = data?.let { JsonUtils2.findValueByKey<Any>(it, details.value ?: "creativeId") as? String }
    }

    override val refType: AdDataType
        get() = if (data != null) AdDataType.JSON else AdDataType.UNKNOWN

    override val adVariant: ScarBiddingRedirectData?
        get() = adLoadState as? ScarBiddingRedirectData

    override val adSlot: String?
        get() = adVariant?.rawTag ?: data?.let { JsonUtils2.findValueByKey<Any>(it, "ad_html") as? String }

    override val metaDataSource: NativeAdType?
        get() = when (adFormat) {
            AdFormat.INTERSTITIAL -> NativeAdType.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> NativeAdType.REWARDED_AD_JSON
            else -> null
        }

    override val extractorName: String
        get() = creativeId.orEmpty()

    override fun getBannerMetaData(objectToSearchIn: Any?): String = creativeId.orEmpty()

    override fun getData(): JSONObject? = data

    override fun clearAdView() {
        // Only the config is reloaded. data and creativeId stay until release, so setAdView still
        // ignores new views.
        loadConfig()
    }

    override fun release() {
        data = null
        creativeId = null
    }
}
