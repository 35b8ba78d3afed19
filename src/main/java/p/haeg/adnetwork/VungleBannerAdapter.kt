/*
 * Banner adapter for the Vungle SDK built on MediatedAdNetwork with VUNGLE and BANNER feature
 * params. The init block passes the stored ad reference straight to handleAdObjectWithEnricher.
 * handleAdObject wraps the ad in a VungleAdWrapper stored as adUnit, and extractAdJson later reads
 * that wrapper's extractor data.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleBannerAdapter(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createParams(adNetworkParams),
        true
    ) {

    companion object {
        /**
         * The mediator's ad SDK and placement ID are copied from mediatorExtraData, with no listed
         * features and a no-op init listener.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.VUNGLE,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener(),
            )
        )
    }

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * No ad object is taken from views; the ad comes only through adRef in init.
     */
    override fun extractAdObject(view: Any?): Nothing? = null

    /**
     * The callback is registered from adUnit's format type before the data is read. The result is
     * null when adUnit is null or its data is not a JSONObject.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        adUnit?.let { bid ->
            bid.adFormatType?.let {
                presenter?.setAdCallback(it)
            }
        }
        return adUnit?.extractor?.getData() as? JSONObject
    }

    /**
     * Only delegates; no banner-specific handling happens on load.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun handleAdObject(
        adObject: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Without mediator data no bid is built and adUnit keeps its last value.
        mediatorExtraData ?: return
        (getParams().adViewHolder as? VungleAdData)?.let { vungleData ->
            JsonUtils2.runCatchingLogged {
                // Built only when the ad data is VungleAdData; a failing constructor is logged and
                // leaves adUnit unchanged.
                adUnit = VungleAdWrapper(
                    adObject,
                    null,
                    mediatorExtraData,
                    AdFormat.BANNER,
                    vungleData,
                    getEventBus(),
                )
            }
        }
    }

    /**
     * Both arguments are ignored; the result is whatever the holder's data currently is, or null
     * without a holder.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        return getParams().adViewHolder?.getData()
    }

}
