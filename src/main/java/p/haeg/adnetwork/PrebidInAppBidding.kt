/*
 * Wraps a single prebid payload as an InAppBidding source. Every Prebid request returns that
 * payload whatever the format or ad unit, and Amazon and Nimbus lookups always return null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class PrebidInAppBidding(private val prebidData: Any?) : InAppBidding {
    override fun getPrebidObject(
        adFormat: AdFormat,
        mediationAdUnitId: String?
    ): Any? {
        return prebidData
    }

    override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }

    override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }
}
