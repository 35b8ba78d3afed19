package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

/**
 * Bigo interstitial handler. The SDK, the format and JSON markup are fixed by the companion
 * factories.
 */
class JsonNetworkAdapter internal constructor(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams, createAdParams(adNetworkParams), false,
    ) {
    init {
        // Runs during construction using the adRef already stored on adNetworkParams.
        handleAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(view: Any?): Any? {
        // Always null. Ad data comes from loadedAd instead.
        return null
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // On an early return adUnit is left unset. That happens when the view or mediator data is
        // null, or when loadedAd is not a AdMetaDataExtractor.
        if (adView == null || mediatorExtraData == null) return
        val adData = adNetworkParams.loadedAd as? AdMetaDataExtractor ?: return

        adUnit = BigoAdWrapper(
            adView, features?.params?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adData,
            eventBus
        )
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // Null when loadedAd is absent or its data is not a JSONObject.
        return adNetworkParams.loadedAd?.data as? JSONObject
    }

    override fun createAdData(adView: Any?, adContent: String?): Any? {
        return adNetworkParams.loadedAd?.data
    }

    override fun onAdShown(view: Any?) {
        onActivityShown(view)
    }

    override fun onActivityShown(activity: Activity?) {
        // The base handling runs before the data-ready event is posted with the activity.
        super.onActivityShown(activity)
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object {
        /**
         * Each call builds a new mutable list, so a caller that changes it does not affect other
         * callers.
         */
        internal fun getActivityClassNames() =
            mutableListOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )

        /**
         * Mediation SDK and placement come from mediatorExtraData, which is dereferenced without a
         * null check.
         */
        private fun createAdParams(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BIGO_ADS,
                displayActivityClassNames = getActivityClassNames(),
                adFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                mediationPlacementId = adNetworkParams.mediatorExtraData.placementId,
                playerParams = createPlayerParams(adNetworkParams)
            )
        )

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): VideoMuteController {
            return VideoMuteController(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    markupType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    reflection = ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                    backgroundDispatcher = N_2.a(),
                    mainDispatcher = N_2.c(),
                    identifier = ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }
}
