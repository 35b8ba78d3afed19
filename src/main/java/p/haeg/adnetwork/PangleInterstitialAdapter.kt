/*
 * Resolves the concrete interstitial object behind a mediated ad reference, picking the lookup by
 * the mediation SDK in params. createCallback supplies a PangleInterstitialAdapter2 for the same
 * params, and createSession yields null. The ironSource path caches the slot map it finds by
 * reflection in extras, so later calls with a known bid id return early.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd

internal class PangleInterstitialAdapter(
    override val params: AdNetworkParams
) : AdSessionBase() {
    override fun createAdView(): Any? {
        val mediationSdk = params.mediatorExtraData.adSdk

        return when (mediationSdk) {
            // These mediators share the config-keyed extraction below, and any SDK not listed
            // falls through to the raw adRef.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> getPangleInterstitial()
            AdSdk.IRONSOURCE -> getIronSourceInterstitial()
            else -> params.adRef
        }
    }

    override fun createCallback(): AdEventListener2? {
        return PangleInterstitialAdapter2(params)
    }

    private fun getPangleInterstitial(): Any? {
        // When the interstitial class cannot be found, this returns null, so the class literal
        // below is only reached when it is present.
        return if (ClassAvailability.isAvailable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
            val pangleConfig =
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL)
            // The extraction key comes from the PANGLE interstitial config: its maxObject when the
            // mediator is MAX, otherwise its googleObject; a config of another type throws
            // ClassCastException.
            ReflectionHelper.extract(
                PAGInterstitialAd::class.java,
                params.adRef,
                (pangleConfig as InterstitialConfig4).let { if (params.mediatorExtraData.adSdk == AdSdk.MAX) it.maxObject else it.googleObject }.md
            )
        } else null
    }

    private fun getIronSourceInterstitial(): Any? {
        // A map cached by an earlier call answers directly when it holds this bid id.
        val info = extras?.get(params.mediatorExtraData.bidId)
        if (info != null) return info

        params.adRef?.let { adRef ->
            val privateAdInfo = ReflectionHelper.search(adRef, 4) { it.javaClass.name.contains("Pangle") }
            privateAdInfo?.let { wrapper ->
                val map = FieldAccessor.readField(
                    wrapper.first,
                    "mSlotIdToInterstitialAd", 1, MutableMap::class.java
                ) as? Map<String, Any>
                map?.let {
                    // Caching the whole map lets other bid ids skip the reflective search later.
                    extras = it

                    val mapInfo = map[params.mediatorExtraData.bidId]
                    // A bid id missing from the map falls back to adRef; only a missing adRef,
                    // holder or map reaches the null below.
                    return mapInfo ?: params.adRef
                }
            }
        }

        return null
    }

    override fun createSession(): Nothing? {
        return null
    }
}
