/*
 * Builds the BidMachine native session. It has no callback and returns an AdPair of the BidMachine
 * JSON extractor and a MediatedAdWrapper around getAdView(), with no class-name list and with the
 * params' event bus. Under GAM, AdMob or MAX mediation, BidMachineAdResolver resolves the ad
 * object from adRef; otherwise adRef is used as is.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class NativeAdFlow(adNetworkParams: AdNetworkParams) : AdSessionBase() {

    override val params = adNetworkParams

    override fun createSession(): AdPair {
        return AdPair(
            BidMachineNativeJsonExtractor(),
            MediatedAdWrapper(
                adObject = getAdView(),
                classNameList = null,
                adFormat = AdFormat.NATIVE,
                mediatorExtraData = params.mediatorExtraData,
                extractor = NativeBidMachineAdapter(),
                eventBus = params.eventBus
            )
        )
    }

    override fun createCallback(): AdEventListener2? = null

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.GAM, AdSdk.ADMOB, AdSdk.MAX ->
                BidMachineAdResolver
                    .resolveAdObject(
                        AdFormat.NATIVE,
                        params.adRef
                    )

            else ->
                params.adRef
        }
    }
}
