/*
 * Builds the native-format session for a Vungle ad received through a mediator, and picks how its
 * ad view is found from the mediator SDK. createAdView writes isActive and adObject into
 * adNetworkParams: they are set when a MAX ad gives an adapter class name, and reset for other
 * cases. createSession reads that same shared state to choose the impression extractor and the
 * reference it holds weakly, so the order in which the two run matters. No callback is created.
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class NativeAdNetwork(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    /**
     * Returns only null, since the return type Nothing? allows no other value.
     */
    override fun createCallback(): Nothing? {
        return null
    }

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): AdPair {
        // When isActive is true, adObject holds the adapter class name stored by the MAX branch of
        // createAdView, and the AdMarkupInfo tracks it. Otherwise VungleAdData tracks adRef.
        val adImpression: AdMetaDataExtractor<Any> = if (adNetworkParams.isActive)
            AdMarkupInfo(
                adFormat = AdFormat.NATIVE
            ).also { it.setAdView(WeakReference(adNetworkParams.adObject)) }
        else VungleAdData(
            adFormat = AdFormat.NATIVE
        ).also { it.setAdView(WeakReference(adNetworkParams.adRef)) }

        return AdPair(
            VungleNativeJsonExtractor(),
            VungleAdWrapper(
                getAdView(),
                null,
                adNetworkParams.mediatorExtraData,
                AdFormat.NATIVE,
                adImpression,
                adNetworkParams.eventBus
            )
        )
    }

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> {
                // AdMob and GAM never take the adapter-name path, so any state left by an earlier
                // MAX ad is cleared first.
                adNetworkParams.isActive = false
                adNetworkParams.adObject = null
                VungleBaseAdProvider.createBaseAd(
                    adNetworkParams.adRef,
                    AdFormat.NATIVE,
                    ReflectionId.VUNGLE_NATIVE_OBJECT
                )
            }

            AdSdk.MAX -> {
                (adNetworkParams.adRef as? MaxAd)?.let { MaxAdHelper.getAdapterClassName(it) }?.let {
                    adNetworkParams.isActive = true
                    adNetworkParams.adObject = it
                } ?: run {
                    adNetworkParams.isActive = false
                    adNetworkParams.adObject = null
                }
                // Both mediator branches build the base ad from adRef in the same way and differ
                // only in the state they leave behind.
                VungleBaseAdProvider.createBaseAd(
                    adNetworkParams.adRef,
                    AdFormat.NATIVE,
                    ReflectionId.VUNGLE_NATIVE_OBJECT
                )
            }

            else -> {
                // For any other mediator, adRef itself serves as the ad view.
                adNetworkParams.adRef
            }
        }
    }
}
