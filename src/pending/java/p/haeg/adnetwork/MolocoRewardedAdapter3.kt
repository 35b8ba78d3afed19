package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Adapter for Moloco rewarded ads; auto-reload is off, so a fresh ad arrives only through
 * reload().
 */
class MolocoRewardedAdapter3(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams = adNetworkParams,
    adNetworkParamsHolder = buildAdConfig(adNetworkParams), supportsAutoReload = false
) {

    private var playerConfig: MolocoRewardedAdapter? = null

    /**
     * Order matters: the player config is read before processBlock so that it is already set when
     * blocking starts.
     */
    init {
        loadPlayerConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        /**
         * The preference key is built from the reflection id name, so each id gets its own stored
         * key.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): ExoPlayerAdapter {
            return ExoPlayerAdapter(
                PlayerParams(
                    AdSdk.MOLOCO,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.MOLOCO_REWARDED_EXOPLAYER,
                    dispatcherIo = N_2.a(),
                    dispatcherMain = N_2.c(),
                    key = ReflectionId.MOLOCO_REWARDED_EXOPLAYER.name + "_Pref_Key",
                    configOwner = PlayerConfigOwner.AD
                )
            )
        }

        /**
         * The two activity class names are how a displayed Moloco VAST or MRAID screen is
         * recognised; if the SDK renames them, display detection stops matching.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams): FeatureParamsHolder {
            return FeatureParamsHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MOLOCO,
                    displayActivityClassNames = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    adFormat = AdFormat.REWARDED,
                    networkSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    playerAdapter = createPlayerParams(adNetworkParams)
                )
            )
        }
    }

    /**
     * Nothing happens without both a view and mediator data. The wrapper is only made when the
     * session's extractor is an AdMetaDataExtractor; otherwise any earlier adapter is left in place.
     */
    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        val madsMetaData = adSession.metaDataExtractor as? AdMetaDataExtractor
        if (madsMetaData != null) {
            adapter = MolocoAdWrapper(
                baseAd = adView,
                displayActivityClassNames = adNetworkParamsHolder?.params?.displayActivityClassNameList,
                adFormat = AdFormat.REWARDED,
                mediatorExtraData = mediatorExtraData,
                metaDataExtractor = madsMetaData,
                eventBus = eventBus
            )
        }
    }

    /**
     * Verification never holds this ad back; it always answers DO_NOT_WAIT.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * A safe cast, so a missing or differently typed object leaves playerConfig null rather than
     * throwing.
     */
    fun loadPlayerConfig() {
        playerConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.MOLOCO,
            AdFormat.REWARDED
        ) as? MolocoRewardedAdapter
    }

    /**
     * The dialog argument is cast to Activity; a non-null value of another type throws
     * ClassCastException.
     */
    override fun onAdShown(dialog: Any?) {
        onAdActivityDisplayed(dialog as Activity?)
    }

    /**
     * The player-ready event is posted for every displayed Moloco activity, even a null one.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    /**
     * The config is fetched again after the base reload so the next ad sees the current one.
     */
    override fun reload() {
        super.reload()
        loadPlayerConfig()
    }


}
