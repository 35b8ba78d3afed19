package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

/**
 * Uses Facebook native-banner metadata with player tracking; init runs in the constructor so the
 * ad reference is bound immediately.
 */
class FacebookNativeBannerPlayer(adNetworkParams: AdNetworkParams) :
    AdVerificationBase2(adNetworkParams, createAdFactory(adNetworkParams), true) {

    init {
        init(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adView: Any?, adJson: MediatorExtraData?) {
        // The holder is built only when both the view and its JSON are present; SafeRunner keeps
        // failures from escaping.
        adView?.let {
            adJson?.let {
                SafeRunner.execute {
                    ad = AdMetaDataHolder(
                        adView,
                        adJson,
                        features.metaDataExtractor() as AdMetaDataExtractor<Any>
                    )
                }
            }
        }
    }

    /**
     * Passes the ad variant to the variant handler before returning the data, which yields null
     * when it is not a JSONObject.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        ad?.adVariant()?.let { format ->
            adVariantHandler?.onAdVariant(format)
        }
        return ad?.metaDataExtractor()?.getData() as? JSONObject
    }

    override fun createAdData(view: Any?, adContent: String?): Any? {
        return features.metaDataExtractor()?.getData()
    }

    /**
     * Always returns null.
     */
    override fun extractAdObject(viewMeta: Any?): Nothing? {
        return null
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // After base handling, announces that player data is ready for this view.
        eventDispatcher().dispatch(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object Factory {
        /**
         * Built in the companion so it can be passed to the parent constructor before this
         * instance exists.
         */
        private fun createAdFactory(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.FACEBOOK,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayerParams(adNetworkParams)
            )
        )

        /**
         * The player id and the region both derive from FACEBOOK_NATIVE_BANNER_PLAYER and must
         * stay in step.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams) = createFBPlayerTracker(
            playerParams = PlayerParams(
                adSdk = AdSdk.FACEBOOK,
                originAdFormat = AdFormat.BANNER,
                adMarkupType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                playerId = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER,
                mainDispatcher = N_2.c(),
                workerDispatcher = N_2.a(),
                region = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER.name,
                playerOwner = PlayerConfigOwner.AD
            ),
        )
    }
}
