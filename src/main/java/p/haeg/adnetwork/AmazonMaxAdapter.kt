/*
 * Provides an Amazon ad session with no session object and an AmazonBannerAdapter2 callback. Its
 * ad view is chosen by mediator: under MAX it is a DTBAdResponse pulled from the ad reference,
 * otherwise the reference itself.
 */
package p.haeg.adnetwork

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk

class AmazonMaxAdapter(val adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params: AdNetworkParams get() = adNetworkParams

    override fun createSession(): Nothing? = null

    override fun createAdView(): Any? = when (params.mediatorExtraData.adSdk) {
        AdSdk.MAX -> getMaxResponse()
        else -> params.adRef
    }

    override fun createCallback(): AmazonBannerAdapter2 = AmazonBannerAdapter2(params)

    fun getMaxResponse(): DTBAdResponse? {
        val className = "com.amazon.device.ads.DTBAdResponse"
        // The class check skips the reflective lookup when the Amazon response class is absent and
        // returns null instead.
        if (ClassAvailability.isClassAvailable(className)) {
            return ReflectionHelper.extract(
                ReflectionId.UNCACHEABLE,
                DTBAdResponse::class.java,
                params.adRef,
                2
            )
        }
        return null
    }
}
