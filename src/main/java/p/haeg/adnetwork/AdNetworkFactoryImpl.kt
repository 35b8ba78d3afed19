/*
 * Builds an InMobi adapter from the params, writes the data it extracted back into params.adRef,
 * and returns a default adapter over those updated params.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdNetworkFactoryImpl : AdapterFactory {

    override fun createAdapter(params: AdNetworkParams): AdEventListener2 {
        val result = InMobiAdAdapter(params)

        result.notifyAdView(WeakReference<Any>(params.adRef))

        val adContent = result.adData
        params.adRef = adContent


        adContent?.refType

        return DefaultAdAdapter(params)

    }
}
