/*
 * Wraps adRef for an InMobiAdAdapter and copies that adapter's adData into the params'
 * adViewHolder. It then returns an InMobiCallbackAdapter built from the same params.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdapterFactory2 : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams):AdEventListener2 {
        adNetworkParams.run {
            val inMobiAdAdapter = InMobiAdAdapter(this)
            inMobiAdAdapter.notifyAdView(WeakReference<Any>(adRef))
            val adContent = inMobiAdAdapter.adData
            adViewHolder = adContent
            adContent?.refType
            return InMobiCallbackAdapter(this)
        }
    }
}
