/*
 * Adapts a Pangle ad reached through mediation to the SDK's adapter interface. A loaded ad is
 * stored weakly in the metadata extractor; for the banner format, a PAGBannerAd is first unwrapped
 * to its banner view. Placement, creative id and mediator SDK come from the mediator extra data.
 * onStop only drops the stored view, while release frees both the base class and the extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class PangleBannerAdapter4(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: NativeAdType,
    private val adFormat: AdFormat,
    val metaDataExtractor: AdMetaDataExtractor<Any>,
    classNameList: List<String>?,
    eventBus: EventBus
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    override fun getExtractor(): AdViewHolder<*> = metaDataExtractor

    /**
     * Ignores its argument and always returns the extractor's name.
     */
    override fun getAdId(objectToSearch: Any?): String {
        return metaDataExtractor.extractorName
    }

    @Synchronized
    override fun onAdLoaded(
        adView: Any?
    ) {
        // Only the banner format unwraps a PAGBannerAd; any other object is stored as given.
        var adObject = adView
        if (adFormat == AdFormat.BANNER && isPAGBanner(adObject)) {
            adObject = (adObject as PAGBannerAd).bannerView
        }
        metaDataExtractor.setAdView(WeakReference(adObject))
    }

    private fun isPAGBanner(value : Any?): Boolean {
        // Checks that the class is present before the type test, so a missing Pangle SDK gives
        // false.
        return if (ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && value is PAGBannerAd) {
            return true
        } else {
            false
        }
    }

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(AdFormat.BANNER)
    }

    override fun getViewGroup(): ViewGroup? {
        // Uses the ad object if it is a ViewGroup, then a banner's view if that is a ViewGroup,
        // and otherwise null.
        return if (mediatorExtraData.adObject is ViewGroup) {
            mediatorExtraData.adObject as ViewGroup
        } else if (adFormat == AdFormat.BANNER && isPAGBanner(mediatorExtraData.adObject)){
            (mediatorExtraData.adObject as PAGBannerAd).bannerView as? ViewGroup
        } else {
            null
        }
    }

    override fun getAdUnitId(): String = mediatorExtraData.placementId

    override fun getCreativeId(): String? = mediatorExtraData.adId

    override fun getAdSdk(): AdSdk = AdSdk.PANGLE

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk

    /**
     * Banner, interstitial and rewarded formats report the extractor's metadata source; any other
     * format reports the native type given at construction.
     */
    override fun getAdFormatType(): NativeAdType? = when (adFormat) {
        AdFormat.BANNER,
        AdFormat.INTERSTITIAL,
        AdFormat.REWARDED -> metaDataExtractor.metaDataSource
        else -> nativeFormatClass
    }

    override fun getState(): CreativeType3 {
        return metaDataExtractor.platform
        }

    val nativeAd: Void?
        get() = null

    val interstitialAd: Void?
        get() = null

    val rewardedAd: Void?
        get() = null

    val appOpenAd: Void?
        get() = null

    override fun getTag(): String? = null

    override fun getInstanceId(): String? = null

    override fun getHtml(): String? = null

    override fun getAdMarkup(): String? = null

    override fun release() {
        super.release()
        metaDataExtractor.release()
    }

    override fun onStop() {
        metaDataExtractor.clearAdView()
    }



}
