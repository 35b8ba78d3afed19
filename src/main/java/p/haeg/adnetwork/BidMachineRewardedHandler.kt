/*
 * Picks the object that represents a BidMachine rewarded ad, depending on which mediation SDK
 * loaded it. For AdMob, GAM and MAX it is resolved from the ad reference, and for LevelPlay and
 * ironSource it is dug out of the mediation SDK's adapter map by reflection. Any other mediator
 * uses the reference as it is. Event handling comes from BidMachineRewardedFactory, and no session
 * object is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

internal class BidMachineRewardedHandler(adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams = adNetworkParams

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                BidMachineAdResolver.resolveAdObject(AdFormat.REWARDED, params.adRef)
            }

            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                findBidMachineBid()
            }

            else -> {
                params.adRef
            }
        }
    }

    override fun createCallback(): AdEventListener2 {
        return BidMachineRewardedFactory().createAdapter(params)
    }

    // Picks the loaded BidMachine rewarded adapter matching this ad's id from the mediation wrapper.
    fun findBidMachineBid(): Any? {
        // Both SDKs must be on the classpath before reflection touches their types; if either is
        // missing, the result is null.
        if (!ClassAvailability.hasClass("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null
        if (!ClassAvailability.hasClass("io.bidmachine.BidMachineAd")) return null
        val placementId = LevelPlayAdResolver.toLevelPlayAdInfo(params.adRef)?.adId
        val map = ReflectionHelper.extract(Map::class.java, LevelPlayAdResolver.getOrCreateCachedAdObject(), 0)
        val m =
            map?.filter {
                // An entry matches only if its key contains this ad's placement id and the
                // BidMachine rewarded marker and its adapter reports a successful load; with a
                // null placement id nothing matches.
                placementId != null && it.key.toString().contains(placementId) && it.key.toString().contains("rewardedVideo-BidMachine") && LevelPlayAdResolver.isLoadedSuccessfully(it.value)
            }?.values?.firstOrNull()?.let { adapter ->
                LevelPlayAdResolver.getAdapterData(adapter)
            }
        // The BidMachineAd is read from the matched adapter's data at reflection index 9.
        return ReflectionHelper.extract(BidMachineAd::class.java, m, 9)
    }

    /**
     * This handler always returns null here.
     */
    override fun createSession(): Nothing? = null
}
