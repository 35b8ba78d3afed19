package p.haeg.adnetwork

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk

class FrameAdapter(adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams = adNetworkParams

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            // Under GAM the FrameLayout is found by reflection in adRef. Every other mediator
            // uses adRef as it is.
            AdSdk.GAM -> createFrameLayoutView()
            else -> params.adRef
        }
    }

    override fun createCallback() = FrameAdCallback(params)

    override fun createSession(): Nothing? = null

    private fun createFrameLayoutView(): Any? {
        return ReflectionHelper.extract(
            FrameLayout::class.java, params.adRef, 6
        )
    }
}
