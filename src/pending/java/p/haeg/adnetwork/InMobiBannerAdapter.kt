package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class InMobiBannerAdapter(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams = adNetworkParams,
        adWrapper = createAdWrapper(adNetworkParams),
        isPolling = true
    ) {
    private var inMobiConfig: InMobiBannerConfig? = null

    init {
        // The config must be loaded before onAdObjectAvailable runs; the cast throws if the stored
        // INMOBI banner object is missing or of another type.
        loadInMobiConfig()
        onAdObjectAvailable(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }


    override fun extractAdJson(data: Any): JSONObject? {
        // Ad info is handed to the presenter as a side effect of extraction, before the JSON is
        // read.
        adUnit?.getAdInfo()?.let {
            presenter?.setAdInfo(it)
        }
        // Returns null when the provider data is not a JSONObject.
        return adUnit?.dataProvider()?.data as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    private fun loadInMobiConfig() {
        inMobiConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.INMOBI,
            AdFormat.BANNER
        ) as InMobiBannerConfig
    }

    override fun createAdData(view: Any?, adContent: String?): Any? {
        return currentAdapter().dataProvider()?.data
    }

    override fun handleAdObject(adObject: Any?, extraData: MediatorExtraData?) {
        // Without mediator extra data no adapter is built, and a failure while building it is
        // logged, not thrown.
        if (extraData == null) return
        runCatchingLogged {
            adUnit = InMobiAdapter(
                adapterObject = adObject,
                mediatorExtraData = extraData,
                adContent = currentAdapter().dataProvider() as? AdMetaDataExtractor<Any>
            )
        }
    }

    override fun extractAdObject(adObject: Any?): Nothing? {
        return null
    }


    companion object {

        internal fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {

            val featureParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.coroutineScope,
                mediatorName = AdSdk.INMOBI,
                mediatorVersion = emptyList(),
                adFormat = AdFormat.BANNER,
                mediationVendor = adNetworkParams.mediatorExtraData.adSdk,
                adVendorKey = adNetworkParams.mediatorExtraData.placementId,
                sdkInitListener = EmptyInitListener()
            )

            return RewardedAdData(
                featureParams
            )
        }

    }

}
