/*
 * Wraps a mediated Yandex rewarded ad so its display can be tracked and its JSON data read. The
 * superclass gets ad data from the companion's createAdData, and init passes the ad reference to
 * handleAdObjectWithEnricher. handleAdObject wraps the ad in a YandexAdapter stored in adUnit, and
 * extractAdJson reads from it. The companion holds one config shared by every instance, loaded on
 * first companion use and again on each onAdPrepare. A player-data-ready event is posted only when
 * a display activity is given.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

internal class YandexRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, YandexAdapterFactory.createAdData(adNetworkParams), false) {


    init {
        handleAdObjectWithEnricher(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {

        if (adView != null && mediatorExtraData != null) {
            val config = getActivityClassNameList()
            // Hard cast: if the params hold no extractor, or one that is not an
            // AdMetaDataExtractor, this throws.
            val loadedAdContent = getParams().adViewHolder as AdMetaDataExtractor<Any>
            val adTask = YandexAdapter(
                adView,
                config,
                AdFormat.REWARDED,
                mediatorExtraData,
                loadedAdContent,
                getEventBus()
            )
            // Only set when both the ad and its extra data exist; otherwise adUnit keeps its
            // previous value.
            adUnit = adTask
        }
    }

    override fun onAdShown(from: Any?) {
        onAdDisplayed(from)
    }

    override fun onAdActivityDisplayed(from: Activity?) {

        super.onAdActivityDisplayed(from)
        // A null activity posts nothing, unlike the superclass call just before it, which runs
        // either way.
        from?.let {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    /**
     * Returns the ad object unchanged and ignores originalAdRef.
     */
    override fun createAdData(adObject: Any?, originalAdRef: String?): Any? = adObject

    /**
     * Null when adUnit or its extractor is missing, or when the data is not a JSONObject.
     */
    override fun extractAdJson(adObject: Any): JSONObject? =
        adUnit?.extractor?.getData() as? JSONObject

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Reloading replaces the config shared by all instances of this class.
        YandexAdapterFactory.loadYandexConfig()
    }

    /**
     * Always null, whatever view is passed.
     */
    override fun extractAdObject(view: Any?): Any? = null

    companion object YandexAdapterFactory {
        private var currentYandexConfig: RewardedAdConfig2? = null

        /**
         * Safe cast: a missing or wrongly typed object sets the config to null instead of
         * throwing.
         */
        private fun loadYandexConfig() = setYandexConfig(
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdConfig2?
        )

        fun setYandexConfig(currentYandexConfig: RewardedAdConfig2?) {
            this.currentYandexConfig = currentYandexConfig
        }

        /**
         * Runs on first companion access, such as the createAdData call in the constructor; the
         * property above is already initialised by then.
         */
        init {
            loadYandexConfig()
        }


        /**
         * A single Yandex activity class name is given for display detection.
         */
        fun createAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.YANDEX,
                listOf("com.yandex.mobile.ads.common.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerTracker(adNetworkParams = adNetworkParams)
            )
        )

        /**
         * Builds the player tracker for JSON data, passing the audio-track reflection id and its
         * name as a string.
         */
        fun createPlayerTracker(adNetworkParams: AdNetworkParams): ActivityPlayerAdapter =
            ActivityPlayerAdapter(
                PlayerParams(
                    AdSdk.YANDEX,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    ReflectionId.YANDEX_REWARDED_AUDIO_TRACK,
                    N_2.a(),
                    N_2.b(),
                    ReflectionId.YANDEX_REWARDED_AUDIO_TRACK.name,
                    PlayerConfigOwner.AD,
                )
            )
    }
}
