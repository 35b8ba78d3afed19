/*
 * Exposes an in-app bidding result through the AdAdapter2 interface, drawing on two sources. The
 * optional mediator extra data supplies the SDK, view, creative id, size and placement, and
 * AmazonBidHelper.getDtbResponse supplies the ad id and instance id. Without extra data the
 * getters fall back to AdSdk.NONE, a null view, a default banner format and empty strings. The
 * native, video and interstitial getters and the markup, HTML and tag getters return null, and the
 * load and stop hooks do nothing. release detaches the hierarchy listener, then runs the base
 * release, then releases the extra data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class AmazonBidAdapter(
    private val inAppBidding: InAppBidding,
    private val amazonConfig: AdNetworkConfigLoader,
    private val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus?
) : ActivityAwareAdHandler(null, eventBus), AdAdapter2 {

    override fun getAdSdk(): AdSdk = AdSdk.AMAZON

    override fun getMediatorSdk(): AdSdk = mediatorExtraData?.adSdk ?: AdSdk.NONE

    override fun getState() = CreativeType3.HTML

    override fun getViewGroup(): ViewGroup? {
        return if (mediatorExtraData?.adObject is ViewGroup) {
            // mediatorExtraData is a private val, so the is-check above lets it be read here
            // without a null check.
            mediatorExtraData.adObject as ViewGroup
        } else {
            null
        }
    }

    override fun getCreativeId(): String? = mediatorExtraData?.adId

    override fun getAdFormatInfo(): AdFormatInfo = mediatorExtraData?.getAdSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)

    override fun getAdUnitId(): String = mediatorExtraData?.placementId ?: ""

    override fun getAdId(objectToSearch: Any?): String {
        // The bid response is looked up again on each call rather than kept; a missing response or
        // crid gives an empty string.
        return AmazonBidHelper.getDtbResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun getInstanceId(): String {
        return AmazonBidHelper.getDtbResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""
    }

    override fun onAdLoaded(data: Any?) {
    }

    override fun release() {
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.release()
    }

    override fun onStop() {
    }

    override fun isAdAllowed(params: AdParams?): Boolean {
        // A present tag allows the ad only when blank, so "  " passes and "<div>" does not; with
        // no params or no tag the ad is allowed.
        params?.getTag()?.let {
            return it.isBlank()
        }
        return true
    }

    fun getNativeAd(): Nothing? {
        return null
    }

    fun getVideoAd(): Nothing? {
        return null
    }

    fun getInterstitialAd(): Nothing? {
        return null
    }

    override fun getAdFormatType(): NativeAdType? = null

    override fun getExtractor(): AdViewHolder<*>? = null

    override fun getAdMarkup(): String? = null

    override fun getHtml(): String? = null

    override fun getTag(): String? = null
}
