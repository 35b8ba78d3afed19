package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The Mintegral interstitial network: watches the Mintegral video activities, wraps the ad in
 * MintegralInterstitialAdapter and takes the ad JSON from the campaign its extractor reads.
 */
internal class AdEventWrapper(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, createFeatures(adNetworkParams), false) {

    /**
     * Looked up once per instance. If the config is missing or of another type this stays null,
     * and no adapter is ever built.
     */
    private val config =
        AdapterManager.getDefaultInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL) as? MintegralConfig

    /**
     * Initializers run in order, so config is already set here. Moving this block above config
     * would let handleAdObject see null.
     */
    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(mediatorAdObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without the ad, its mediator data or the Mintegral config no adapter is built.
        if (mediatorAdObject == null || mediatorExtraData == null || config == null) return
        adUnit = MintegralInterstitialAdapter(mediatorAdObject, getActivityClassNameList(), mediatorExtraData, config, getEventBus())
    }

    override fun createAdData(mediatorMainAd: Any?, placementId: String?): Any? = mediatorMainAd

    /**
     * No inner ad object is extracted. The ad JSON comes from the adapter's extractor instead.
     */
    override fun extractAdObject(mediatorAd: Any?): Any? = null

    /**
     * Null when no adapter was built or its extractor's data is not a JSON object.
     */
    override fun extractAdJson(ad: Any): JSONObject? = adUnit?.extractor?.getData() as? JSONObject

    companion object {
        /**
         * The two activity class names are the video activities watched for this interstitial.
         */
        private fun createFeatures(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MINTEGRAL,
                listOf("com.mbridge.msdk.reward.player.MBRewardVideoActivity", "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener()
            )
        )
    }
}
