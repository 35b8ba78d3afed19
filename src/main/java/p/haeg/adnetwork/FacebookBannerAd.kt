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

    override fun getState(): CreativeType3 {
        // Without an extractor, including after release, the base class type is used.
        return extractor?.platform ?: super.getState()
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
    override fun onStop() {
        extractor?.release()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    override fun getViewGroup(): ViewGroup? {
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
    override fun getAdFormatType(): NativeAdType? {
        return extractor?.metaDataSource
    }

    /**
     * Returns the bid ID (the request id of the ad metadata) for the ad view.
     *
     * @return the bid ID of a [FacebookBannerAdapter3] extractor, or null otherwise
     */
    override fun getCreativeId(): String? {
        return (extractor as? FacebookBannerAdapter3)?.creativeId
    }

    override fun getInstanceId(): String? {
        return mediatorExtraData.getAdId()
    }

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(AdFormat.BANNER)
    }


    override fun observeForegroundActivity() = Unit

    override fun getAdMarkup(): String? {
        return extractor?.adSlot
    }

    /**
     * Returns an empty string when neither source has an id. Only the mediator's id is checked for
     * blank.
     */
    override fun getAdId(objectToSearch: Any?): String {
        // Prefer the mediator's non-blank creative id, then the extractor's
        return mediatorExtraData.getBidDataIfSame(getMediatorSdk(), getAdSdk())?.takeUnless { it.isBlank() }
            ?: extractor?.creativeId ?: ""
    }

    /**
     * After this, every extractor-backed getter returns null.
     */
    override fun release() {
        adViewRef.clear()
        mediatorExtraData.release()
        extractor = null
    }

    override fun onActivityResumed(activity: Activity?) = Unit

    override fun onAdLoaded(data: Any?) = Unit

    fun getAdNetworkDetails() = null

    fun getAdRenderer() = null

    override fun getTag(): String? = null

    override fun getHtml(): String? = null
}
