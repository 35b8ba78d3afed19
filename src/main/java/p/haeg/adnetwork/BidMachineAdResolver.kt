/*
 * Returns the BidMachine ad object reached by reflection from a given ad, using the member data
 * from the BidMachine config for the format. It returns null when the BidMachine class cannot be
 * loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

internal object BidMachineAdResolver {

    fun resolveAdObject(adFormat: AdFormat, ad: Any?): Any? {
        if (!ClassAvailability.isAvailable("io.bidmachine.BidMachineAd")) return null

        // A safe cast, so a missing or different config passes a null md to the extraction.
        val config =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.BID_MACHINE, adFormat) as? AdConfig

        return ReflectionHelper.extract(
            ReflectionId.BID_MACHINE_AD_OBJECT,
            BidMachineAd::class.java,
            ad,
            config?.obj?.md
        )
    }
}
