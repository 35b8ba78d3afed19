/*
 * Sets up Bigo interstitial handling on top of AbstractBlockingAd. The companion builds the
 * feature parameters, including the two Bigo activity class names and a VAST player config wrapped
 * in a VideoMuteController. Construction then calls processBlock with the ad reference and
 * mediator data. processAd builds a BigoAdWrapper from the ad view and the holder's extractor.
 * When an ad activity is shown, a player-data-ready event is posted with it. Verification is set
 * not to wait.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BigoInterstitialAdapter2(
    private val adNetworkParams: AdNetworkParams
) : AbstractBlockingAd(
    adNetworkParams,
    createParams(adNetworkParams),
    false
) {
    companion object {
        /**
         * Mediator SDK and placement id come from mediatorExtraData, so the parameters describe
         * one mediated placement.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BIGO_ADS,
                    getActivityClassNames(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }

        /**
         * Fully qualified Bigo activity class names, passed to both the feature params and, via
         * getActivityClassNameList, the wrapper.
         */
        private fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity"
            )
        }

        /**
         * ReflectionId.BIGO_INTERSTITIAL_MEDIA is passed both as the id and, through name, as a
         * string argument.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): VideoMuteController {
            return VideoMuteController(
                PlayerParams(
                    AdSdk.BIGO_ADS,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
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

    /**
     * Runs after the companion has supplied the superclass parameters; the third argument is null.
     */
    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Builds the wrapper only when the view, the mediator data and a loaded AdMetaDataExtractor are all
     * present; otherwise adapter is left as it was.
     */
    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.adViewHolder as? AdMetaDataExtractor<Any>)?.let { ad ->
                adapter = BigoAdWrapper(
                    ad = adView,
                    classNameList = getActivityClassNameList(),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorExtraData = mediatorExtraData,
                    extractor = ad,
                    eventBus = getEventBus()
                )
            }
        }
    }

    /**
     * Calls super first, then posts ON_AD_PLAYER_DATA_READY carrying the displayed activity, which
     * may be null.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Routes the shown callback to onAdDisplayed with the same view.
     */
    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }
}
