/*
 * Yandex rewarded adapter built on AbstractBlockingAd. Its companion builds the ad unit, naming
 * the Yandex AdActivity and adding a VAST activity-player adapter keyed by the rewarded
 * audio-track reflection id. The init block caches the stored Yandex rewarded object, then starts
 * blocking processing; onDetach caches it again. processAd builds a YandexAdapter only when the
 * view, the extra data and a suitable metadata extractor are all present.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class RewardedYandexAdNetwork(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams,
    buildAdUnit(adNetworkParams),
    false
) {
    /**
     * Null when the storage holds nothing for Yandex rewarded or holds another type.
     */
    private var yandexAd: RewardedAdConfig2? = null

    init {
        fetchYandexAd()
        // Runs after the cache fetch, so yandexAd is already filled when processing starts.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            // The as? check is on the class only, since the generic argument is erased; any other
            // holder type leaves adapter unset.
            val jsParser = getParams().adViewHolder as? AdMetaDataExtractor<Any>
            if (jsParser != null) {
                adapter = YandexAdapter(
                    adView,
                    getActivityClassNameList(),
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    jsParser,
                    getEventBus()
                )
            }
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onDetach() {
        super.onDetach()
        // Fetches again after detaching, so the cached object follows whatever the storage holds
        // now.
        fetchYandexAd()
    }

    /**
     * The builders live in the companion because they run as superclass constructor arguments,
     * before any instance member exists.
     */
    companion object Factory {

        private fun buildAdUnit(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.YANDEX,
                listOf("com.yandex.mobile.ads.common.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                buildVastData(adNetworkParams)
            )
        )

        private fun buildVastData(adNetworkParams: AdNetworkParams) = ActivityPlayerAdapter(
            PlayerParams(
                AdSdk.YANDEX,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionId.YANDEX_REWARDED_AUDIO_TRACK,
                N_2.a(),
                N_2.c(),
                ReflectionId.YANDEX_REWARDED_AUDIO_TRACK.name,
                PlayerConfigOwner.AD
            )
        )
    }

    override fun onAdShown(view: Any?) {
        // A shown callback goes through the same display path as onAdDisplayed.
        onAdDisplayed(view)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The player-data event is posted only for a non-null activity, after the base class has
        // handled it.
        activity?.let {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    fun fetchYandexAd() {
        val rewardedStorage =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.YANDEX, AdFormat.REWARDED)
        yandexAd = rewardedStorage as? RewardedAdConfig2
    }
}
