/*
 * Adapts an InMobi banner served through a mediator. The constructor builds a RewardedAdData
 * wrapper for the banner format, loads the stored INMOBI banner object, and then passes adRef and
 * mediatorExtraData to handleAdObjectWithEnricher. handleAdObject creates an InMobiAdapter as
 * adUnit. extractAdJson points the presenter at the adUnit's format type and reads the ad JSON
 * from its extractor.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class InMobiBannerAdapter(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createAdWrapper(adNetworkParams),
        true
    ) {
    private var inMobiConfig: AdMobBannerData? = null

    init {
        // The config must be loaded before handleAdObjectWithEnricher runs; the cast throws if the stored
        // INMOBI banner object is missing or of another type.
        loadInMobiConfig()
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }


    override fun extractAdJson(data: Any): JSONObject? {
        adUnit?.adFormatType?.let {
            presenter?.setAdCallback(it)
        }
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    private fun loadInMobiConfig() {
        inMobiConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.INMOBI,
            AdFormat.BANNER
        ) as AdMobBannerData
    }

    /**
     * Ignores both arguments and returns the data of adViewHolder, which AdapterFactory2 sets from
     * InMobiAdAdapter.adData.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        return getParams().adViewHolder?.getData()
    }

    override fun handleAdObject(adObject: Any?, extraData: MediatorExtraData?) {
        // Without extra data no adapter is built, and an exception during construction is caught
        // by runCatchingLogged. In either case adUnit keeps its previous value.
        if (extraData == null) return
        runCatchingLogged {
            adUnit = InMobiAdapter(
                adObject,
                extraData,
                getParams().adViewHolder as? AdMetaDataExtractor<Any>
            )
        }
    }

    override fun extractAdObject(adObject: Any?): Nothing? {
        return null
    }


    companion object {

        /**
         * The wrapper lists no display activity names and uses an EmptyInitListener as player
         * muter. It takes the mediation SDK and the placement ID from mediatorExtraData.
         */
        internal fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {

            val featureParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.INMOBI,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyInitListener()
            )

            return RewardedAdData(
                featureParams
            )
        }

    }

}
