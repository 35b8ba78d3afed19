/*
 * Wires a Bigo Ads interstitial into the mediated-network base. The companion builds the base's
 * params before the instance exists, fixing the SDK, format, activity class names and JSON player
 * settings. init then passes the ad reference and mediator data to handleAdObjectWithEnricher.
 * handleAdObject wraps the view in a BigoAdWrapper, JSON and ad data come from the params'
 * adViewHolder, and a shown activity posts a player-data-ready event.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

class JsonNetworkAdapter internal constructor(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams, createAdParams(adNetworkParams), false,
    ) {
    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(view: Any?): Any? {
        return null
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // On an early return adUnit is left unset. That happens when the view or mediator data is
        // null, or when loadedAd is not a AdMetaDataExtractor.
        if (adView == null || mediatorExtraData == null) return
        val adData = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return

        adUnit = BigoAdWrapper(
            adView, getFeatures()?.params?.displayActivityClassNameList,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adData,
            getEventBus()
        )
    }

    /**
     * Yields null unless the holder's data is a JSONObject; createAdData below returns the same
     * data uncast.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        return getParams().adViewHolder?.getData() as? JSONObject
    }

    override fun createAdData(adView: Any?, adContent: String?): Any? {
        return getParams().adViewHolder?.getData()
    }

    override fun onAdShown(view: Any?) {
        // Only an Activity is passed on; any other view becomes null.
        onAdActivityDisplayed(view as? Activity)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posted after the base handling, carrying the possibly null activity.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    companion object {
        /**
         * A new mutable list per call, so a caller may change it without affecting others.
         */
        internal fun getActivityClassNames() =
            mutableListOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )

        /**
         * Kept in the companion because it runs in the superclass constructor call, where instance
         * members are not yet available.
         */
        private fun createAdParams(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BIGO_ADS,
                getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerParams(adNetworkParams)
            )
        )

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): VideoMuteController {
            return VideoMuteController(
                PlayerParams(
                    AdSdk.BIGO_ADS,
                    AdFormat.INTERSTITIAL,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                    N_2.a(),
                    N_2.c(),
                    ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
