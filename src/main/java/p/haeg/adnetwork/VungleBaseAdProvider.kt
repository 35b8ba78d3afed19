/*
 * Extracts a Vungle BaseAd from a network object by reflection, using the md value from the Vungle
 * config for the given format, and returns null when the Vungle SDK class is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

internal object VungleBaseAdProvider {
    fun createBaseAd(
        adNetworkObject: Any?,
        adFormat: AdFormat,
        refId: ReflectionId
    ): BaseAd? {
        if (ClassAvailability.isClassAvailable("com.vungle.ads.BaseAd")) {
            // A missing config or object falls back to an md of 0.
            val md = getVungleConfig(adFormat)?.obj?.md ?: 0
            return ReflectionHelper.extract(
                refId,
                BaseAd::class.java,
                adNetworkObject,
                md
            )
        }
        return null
    }

    private fun getVungleConfig(adFormat: AdFormat): AdNetworkConfig? {
        return AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.VUNGLE, adFormat
        ) as? AdNetworkConfig
    }
}
