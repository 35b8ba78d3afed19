package p.haeg.adnetwork

import android.app.Activity

/**
 * Unity rewarded ad whose markup is MRAID (or unknown): the Unity wrapper watches the ad, and its
 * web view is searched from the displayed Unity activity. As the JSON and VAST adapters do, the
 * Unity show is completed when the ad is blocked or outlasts its time limit.
 */
internal class MraidAdAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, UnityRewardedAdNetwork.buildMediationRequest(adNetworkParams), false), UnityShowListener {

    init {
        // Runs at construction, so adData is set as soon as the adapter exists.
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(adObject: Any?, adInfo2: MediatorExtraData) {
        adData = UnityRewardedAd(
            adObject,
            getActivityClassNameList(),
            adInfo2,
            getEventBus(),
            getParams().adViewHolder as? AdMetaDataExtractor<Any>,
            getParams().isActive
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // A null activity starts no extraction.
        activity?.let {
            getImpressionTracker().startExtraction(
                ReflectionCallConfig(getParams().scope, ReflectionId.UNCACHEABLE, it, 0, adVerifier, MraidAdAdapter::class.java, "onAdDisplayed")
            )
        }
    }

    override fun onStart() {
        // The Unity show is completed by bid id before the base start runs.
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        super.onStart()
    }

    override fun onDurationLimitReached(duration: Long?): Unit {
        // The show is completed before the base limit handling runs.
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        return super.onDurationLimitReached(duration)
    }
}
