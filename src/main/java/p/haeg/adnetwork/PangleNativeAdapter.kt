/*
 * Builds a session for a Pangle native ad. The ad view is either pulled by reflection out of an
 * AdMob, GAM or MAX mediated object or taken directly from the params. createSession turns it into
 * a serializer plus banner adapter pair. Video media is typed as native VAST and anything else as
 * plain native; without a native ad, both halves of the pair are null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData

internal class PangleNativeAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase(){

    override fun createSession(): AdPair {
        val nativeAd = getAdView() as? PAGNativeAd
        return if (nativeAd != null) {

            // A null nativeAdData or media type falls to the else branch, so such an ad is typed
            // NATIVE_AD.
            val adType = when (nativeAd.nativeAdData?.mediaType) {
                PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo -> {
                    NativeAdType.NATIVE_VAST
                }
                else -> {
                    NativeAdType.NATIVE_AD
                }
            }

            AdPair(
                PangleNativeAdSerializer(),
                PangleBannerAdapter4(
                    adNetworkParams.mediatorExtraData,
                    adType,
                    AdFormat.NATIVE,
                    PangleNativeAdAdapter(nativeAd),
                    null,
                    adNetworkParams.eventBus
                )
            )
        } else {
            AdPair(null, null)
        }
    }

    override fun createAdView(): Any? {
        // Under AdMob, GAM or MAX mediation the Pangle object has to be extracted from the
        // mediator's ad; for any other mediator the reference is passed on as is.
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOB ,
            AdSdk.GAM,
            AdSdk.MAX -> {
                loadPangleNativeObject()
            }

            else -> {
                params.adRef
            }
        }
    }
    override fun createCallback(): Nothing? {
        return null
    }

    private fun loadPangleNativeObject(): Any? {
        // Returns null when the Pangle class is absent, so PAGNativeAd is referenced only when the
        // SDK is present.
        return if (ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            val nativeConfig = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.PANGLE,
                AdFormat.NATIVE
            ) as NativeDetailsConfig
            ReflectionHelper.extract(
                ReflectionId.PANGLE_NATIVE_OBJECT,
                PAGNativeAd::class.java,
                params.adRef,
                (if (params.mediatorExtraData.adSdk == AdSdk.MAX) nativeConfig.maxObject else nativeConfig.googleObject).md
            )
        } else null
    }

    override val params: AdNetworkParams get() = adNetworkParams
}
