/*
 * Wraps an InMobi ad and hands out one of two metadata handlers for it. The ad format comes from
 * the mediator extra data, and the format decides both the ad object looked up in AdapterManager
 * and the ReflectionId category. Both handlers are built when the adapter is constructed and share
 * that ad object, SDK and format. notifyAdView picks a handler from adNetworkParams.isActive and
 * passes it a view reference.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InMobiAdAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapterBase(adNetworkParams) {

    // Lazy fields for adFormat, inMobiAd and networkType.
    private val adFormatLazy = lazy {
        adNetworkParams.mediatorExtraData.format
    }

    /**
     * The safe cast yields null when the stored object is missing or is not a BaseAdMobConfig, so
     * both handlers can receive a null ad.
     */
    private val inMobiAdLazy = lazy {
        AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.INMOBI, adFormat) as? BaseAdMobConfig
    }

    /**
     * Any format other than the four listed, for example a format with no case here, maps to
     * UNCACHEABLE.
     */
    private val networkTypeLazy = lazy {
        when (adFormat) {
            AdFormat.BANNER -> ReflectionId.BANNER
            AdFormat.INTERSTITIAL -> ReflectionId.INTERSTITIAL
            AdFormat.REWARDED -> ReflectionId.REWARDED
            AdFormat.NATIVE -> ReflectionId.NATIVE
            else -> ReflectionId.UNCACHEABLE
        }
    }

    private val adFormat by adFormatLazy
    private val inMobiAd by inMobiAdLazy
    private val networkType by networkTypeLazy

    /**
     * Property initializers run in declaration order, so building this handler forces adFormat,
     * inMobiAd and networkType during construction.
     */
    private var primaryHandler: AdMetaDataExtractor<Any>? = InMobiBannerHandler(
        inMobiAd,
        adNetworkParams.mediatorExtraData.adSdk,
        adFormat,
        networkType
    )
    private var secondaryHandler: AdMetaDataExtractor<Any>? = InMobiInterstitialHandler(
        inMobiAd,
        adNetworkParams.mediatorExtraData.adSdk,
        adFormat
    )

    /**
     * The primary path returns the InMobiInterstitialHandler instance, and the fallback returns
     * the InMobiBannerHandler instance.
     */
    override fun createPrimaryAd(): AdMetaDataExtractor<Any>? = secondaryHandler

    override fun createFallbackAd(): AdMetaDataExtractor<Any>? = primaryHandler

    fun notifyAdView(adView: WeakReference<Any>) {
        // When active, the adView argument is ignored and the handler gets a fresh weak reference
        // to adNetworkParams.adObject instead. A null handler makes either branch a no-op.
        if (adNetworkParams.isActive) {
            createPrimaryAd()?.let {
                it.setAdView(
                    WeakReference<Any>(
                        adNetworkParams.adObject
                    )
                )
            }
        } else {
            createFallbackAd()?.setAdView(adView)
        }
    }
}
