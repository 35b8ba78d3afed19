package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

/**
 * Pangle adapter. For banners it unwraps PAGBannerAd into its bannerView before extracting.
 */
class PangleBannerAdapter4(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: NativeAdType,
    private val adFormat: AdFormat,
    override val metaDataExtractor: AdMetaDataExtractor<Any>,
    classNameList: List<String>?,
    eventBus: AdSession2
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    override fun extractMetaString(objectToSearch: Any?): String {
        return metaDataExtractor.extractorName
    }

    /**
     * Synchronized so that concurrent load callbacks do not interleave on the extractor.
     */
    @Synchronized
    override fun onAdLoaded(
        adView: Any?
    ) {
        var adObject = adView
        if (adFormat == AdFormat.BANNER && isPAGBanner(adObject)) {
            // Extraction runs on the banner view rather than the PAGBannerAd wrapper.
            adObject = (adObject as PAGBannerAd).bannerView
        }
        // The ad is held weakly, so it can be garbage collected while this adapter is still
        // retained.
        metaDataExtractor.onAdLoaded(WeakReference(adObject))
    }

    private fun isPAGBanner(value : Any?): Boolean {
        // The class check comes first, so the is-check is never evaluated when the Pangle SDK is
        // missing.
        return if (ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && value is PAGBannerAd) {
            return true
        } else {
            false
        }
    }

    override val adSize: AdFormatInfo
        get() {
            return mediatorExtraData.getAdSize(AdFormat.BANNER)
        }

    override val viewGroup: ViewGroup?
        get() {
            // A plain ViewGroup wins. A PAGBannerAd counts only for the BANNER format, and
            // anything else gives null.
            return if (mediatorExtraData.adObject is ViewGroup) {
                mediatorExtraData.adObject as ViewGroup
            } else if (adFormat == AdFormat.BANNER && isPAGBanner(mediatorExtraData.adObject)){
                (mediatorExtraData.adObject as PAGBannerAd).bannerView as? ViewGroup
            } else {
                null
            }
        }

    override val adUnitId: String
        get() = mediatorExtraData.placementId

    override val adUnitName: String?
        get() = mediatorExtraData.adId

    override val sdk: AdSdk
        get() = AdSdk.PANGLE

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.adSdk

    override val nativeFormat: NativeAdType?
        get() = when (adFormat) {
            // Full-screen and banner formats report the extractor's source; other formats report
            // the class passed in.
            AdFormat.BANNER,
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED -> metaDataExtractor.metaDataSource
            else -> nativeFormatClass
        }

    override val state: CreativeType3
        get() {
            return metaDataExtractor.platform
        }

    override val nativeAd: Void?
        get() = null

    override val interstitialAd: Void?
        get() = null

    override val rewardedAd: Void?
        get() = null

    override val appOpenAd: Void?
        get() = null

    override fun release() {
        super.release()
        metaDataExtractor.release()
    }

    override fun clearCache() {
        metaDataExtractor.clearCache()
    }


}
