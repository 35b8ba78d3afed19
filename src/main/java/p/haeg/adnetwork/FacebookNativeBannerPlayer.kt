/*
 * Adapts Facebook native banner ads with player tracking to the mediated network base. The
 * companion builds a RewardedAdData whose FeaturesParams carry the bus, scope, mediation SDK and
 * placement, plus a FacebookVideoPlaybackTracker reading JSON player data. Construction feeds the
 * params' ad reference straight into handleAdObjectWithEnricher, and handleAdObject builds adUnit.
 * extractAdJson later reads that unit's extractor data, and onAdLoaded adds an
 * ON_AD_PLAYER_DATA_READY post.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

class FacebookNativeBannerPlayer(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, createAdFactory(adNetworkParams), true) {

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adView: Any?, adJson: MediatorExtraData?) {
        // The holder is built only when both the view and its JSON are present; runCatchingLogged
        // keeps failures from escaping.
        adView?.let {
            adJson?.let {
                JsonUtils2.runCatchingLogged {
                    // If the cast of adViewHolder or the constructor throws, adUnit keeps its
                    // previous value.
                    adUnit = FacebookBannerAd(
                        adView,
                        adJson,
                        getParams().adViewHolder as AdMetaDataExtractor<Any>
                    )
                }
            }
        }
    }

    /**
     * As a side effect, the presenter callback is set to adUnit's format when one exists. The
     * result is null when adUnit is absent or its extractor data is not a JSONObject.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        adUnit?.adFormatType?.let { format ->
            presenter?.setAdCallback(format)
        }
        return adUnit?.extractor?.getData() as? JSONObject
    }

    /**
     * Returns the params' adViewHolder data, or null when no holder is set.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        return getParams().adViewHolder?.getData()
    }

    override fun extractAdObject(viewMeta: Any?): Nothing? {
        return null
    }

    /**
     * The super call runs first, so base load handling finishes before the same view is posted as
     * player data.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    companion object Factory {
        /**
         * Called only as a superclass constructor argument, so it must rely solely on the passed
         * params.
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
         * Callbacks and player extraction get separate dispatchers from N_2, and stats are stored
         * under the reflection id's enum name.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams) = FacebookVideoPlaybackTracker(
            playerParams = PlayerParams(
                adSdk = AdSdk.FACEBOOK,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER,
                callbackDispatcher = N_2.c(),
                playerExtractorDispatcher = N_2.a(),
                sharedPrefKeyForStats = ReflectionId.FACEBOOK_NATIVE_BANNER_PLAYER.name,
                playerConfigOwner = PlayerConfigOwner.AD
            ),
        )
    }
}
