package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class FacebookBannerAd(
    adView: Any,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdMetaDataExtractor<*>?
) : BaseAdapter(), AdAdapter2 {

    /**
     * Held weakly so this adapter does not keep the ad view alive. release clears it.
     */
    private val adViewRef = WeakReference(adView)

    override fun getAdType(): CreativeType3 {
        // Without an extractor, including after release, the base class type is used.
        return extractor?.platform ?: super.getAdType()
    }

    /**
     * Returns the [AdSdk] instance that represents the Facebook SDK.
     *
     * @return The Facebook SDK, as an [AdSdk] instance.
     */
    override fun getAdSdk(): AdSdk {
        return AdSdk.FACEBOOK
    }

    /**
     * Releases the extractor's resources.
     */
    override fun destroyAdView() {
        extractor?.release()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    override fun getAdContainer(): ViewGroup? {
        // Null unless the mediator's ad object is a ViewGroup.
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun getExtractor(): AdMetaDataExtractor<*>? {
        return extractor
    }

    /**
     * Returns the ad unit ID associated with the ad view.
     *
     * @return The ad unit ID, as a string.
     */
    override fun getAdUnitId(): String {
        return mediatorExtraData.placementId
    }

    /**
     * Returns the load information for the ad view.
     *
     * @return the extractor's load information, or null without an extractor
     */
    override fun getLoadInfo(): NativeAdType? {
        return extractor?.metaDataSource
    }

    /**
     * Returns the bid ID for the ad view.
     *
     * @return the bid ID of a [FacebookBannerAdapter3] extractor, or null otherwise
     */
    override fun getBidId(): String? {
        return (extractor as? FacebookBannerAdapter3)?.bidId
    }

    override fun getMediatorAdId(): String? {
        return mediatorExtraData.getAdId()
    }

    override fun getBannerSize(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(AdFormat.BANNER)
    }


    override fun onAdDisplayed() = Unit

    override fun getPlacementId(): String? {
        return extractor?.adSlot
    }

    /**
     * Returns an empty string when neither source has an id. Only the mediator's id is checked for
     * blank.
     */
    override fun getCreativeId(objectToSearch: Any?): String {
        // Prefer the mediator's non-blank creative id, then the extractor's
        return mediatorExtraData.getCreativeId(getMediatorSdk(), getAdSdk())?.takeUnless { it.isBlank() }
            ?: extractor?.getCreativeId() ?: ""
    }

    /**
     * After this, every extractor-backed getter returns null.
     */
    override fun release() {
        adViewRef.clear()
        mediatorExtraData.release()
        extractor = null
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onAdLoaded(data: Any?) = Unit

    override fun getAdNetworkDetails() = null

    override fun getAdRenderer() = null
}
