/*
 * Presents one Prebid ad to the activity-aware handler through the AdAdapter2 getters. Ad id,
 * content type, VAST markup and MRAID HTML come from the extractor; placement, creative id, view,
 * size and mediator SDK come from the optional mediator data. onAdLoaded passes the extractor the
 * object InAppBiddingHelper finds for the bidding view, and release clears the hierarchy listener
 * before freeing the mediator data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class AdLoadTask(
    val inAppBidding: InAppBidding, classNameList: List<String>?,
    val dataExtractor: AdNetworkAdapter,
    val mediatorExtraData: MediatorExtraData?,
    val nativeFormatClass: NativeAdType?,
    eventBus: EventBus?
) :
    ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    override fun onStop() {
    }

    override fun getAdId(objectToSearch: Any?) = dataExtractor.adId

    override fun getAdSdk(): AdSdk = AdSdk.PREBID
    override fun getState(): CreativeType3 = dataExtractor.adContentType
    override fun getViewGroup(): ViewGroup? = mediatorExtraData?.adObject as? ViewGroup
    /**
     * With no mediator data the unit id is an empty string, and the format below falls back to a
     * plain BANNER.
     */
    override fun getAdUnitId(): String = mediatorExtraData?.placementId ?: ""
    override fun getAdMarkup(): String? = dataExtractor.vastXml
    override fun getTag(): String? = null
    override fun getAdFormatInfo(): AdFormatInfo =
        mediatorExtraData?.getAdSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)
    override fun getHtml(): String? = dataExtractor.mraidHtml
    override fun getCreativeId(): String? = mediatorExtraData?.adId
    override fun getInstanceId(): String? = null
    override fun getMediatorSdk(): AdSdk = mediatorExtraData?.adSdk ?: AdSdk.NONE
    override fun getExtractor(): AdViewHolder<*> = dataExtractor
    override fun getAdFormatType(): NativeAdType? = nativeFormatClass

    override fun onAdLoaded(data: Any?) {

        // The reference is weak, so the extractor does not keep the Prebid object alive.
        dataExtractor.extractPrebidUrl(
            WeakReference(
                InAppBiddingHelper.getPrebidObject(inAppBidding, mediatorExtraData)
            )
        )

    }

    override fun release() {
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.release()
    }

}
