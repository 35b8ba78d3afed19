/*
 * Picks an adapter for the given parameters: a blocked network gets a MintegralBannerAdapter, and
 * any other gets an AdapterWithoutBidding.
 */
package p.haeg.adnetwork

internal class AdapterFactory4 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        return when {
            adNetworkParams.isBlocked ->({
                MintegralBannerAdapter(adNetworkParams)
            })()

            else -> {
                AdapterWithoutBidding(adNetworkParams)
            }
        }
    }

}
