/*
 * Resolves the BidMachine interstitial behind a mediation ad reference, choosing the route by
 * mediator. ADMOB, GAM and MAX delegate to BidMachineAdResolver. IRONSOURCE and LEVELPLAY walk the
 * LevelPlay object graph by reflection. Other mediators pass the raw reference through. Event
 * callbacks come from BidMachineInterstitialFactory.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource
import io.bidmachine.BidMachineAd

internal class InterstitialAdapter2(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? = null

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> BidMachineAdResolver.resolveAdObject(AdFormat.INTERSTITIAL, adNetworkParams.adRef)
            AdSdk.GAM -> BidMachineAdResolver.resolveAdObject(AdFormat.INTERSTITIAL, adNetworkParams.adRef)
            AdSdk.MAX -> BidMachineAdResolver.resolveAdObject(AdFormat.INTERSTITIAL, adNetworkParams.adRef)
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getBidMachineAd()
            else -> adNetworkParams.adRef
        }
    }

    private fun getBidMachineAd(): Any? {
        return adNetworkParams.adRef?.let { adRef ->
            val config = getConfig()
            // Falls back to 10 when no BidMachine interstitial config is registered or it has no
            // LevelPlay adapter entry.
            val md = config?.levelPlayAdapter?.md ?: 10

            // Chain: find the BidMachine result inside the ad reference, read its mAdUnitAdapters
            // map, take the INTERSTITIAL adapter, then read its mInterstitialAd. A null at any
            // step before the last returns null rather than adRef.
            ReflectionHelper.findReflectionResult(adRef, "BidMachine", md)
                ?.value
                ?.let { FieldAccessor.readField(it, "mAdUnitAdapters", Map::class.java) }
                ?.get(IronSource.AD_UNIT.INTERSTITIAL)
                ?.let { adapter: Any ->
                    val ad = FieldAccessor.readField(adapter, "mInterstitialAd", 0, BidMachineAd::class.java)
                    // A found ad is also published in the shared AdSessionBase.extras, replacing
                    // the whole previous map. Without an ad, the raw adRef is returned.
                    ad?.let {
                        // When there is no placement ID, extras is left untouched.
                        adNetworkParams.mediatorExtraData.placementId?.let { adUnitRef ->
                            AdSessionBase.extras = mapOf(adUnitRef to it)
                        }
                        it
                    } ?: adNetworkParams.adRef
                }
        }
    }

    private fun getConfig(): AdNetworkConfig8? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdNetworkConfig8
    }

    override fun createCallback(): AdEventListener2 {
        return BidMachineInterstitialFactory().createAdapter(adNetworkParams)
    }

}
