package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class AdLoadTask(
    val inAppBidding: InAppBidding, classNameList: List<String>?,
    override val dataExtractor: AdNetworkAdapter,
    val mediatorExtraData: MediatorExtraData?,
    override val nativeFormatClass: NativeAdType?,
    eventBus: EventBus?
) :
    ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    override fun clearListeners() {
    }

    /**
     * The argument is ignored, so every lookup resolves to the same dataExtractor.adId.
     */
    override fun resolveKey(objectToSearch: Any?) = dataExtractor.adId

    override val sdk: AdSdk
        get() = AdSdk.PREBID
    override val state: CreativeType3
        get() = dataExtractor.getAdContentType()
    override val viewGroup: ViewGroup?
        get() = mediatorExtraData?.adObject as? ViewGroup
    override val adUnitId: String
        get() = mediatorExtraData?.placementId ?: ""
    override val creativeId: String?
        get() = dataExtractor.vastXml
    override val emptyValue: Nothing?
        get() = null
    override val bannerParams: AdFormatInfo
        get() = mediatorExtraData?.adSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)
    override val adAdPlacementId: String?
        get() = dataExtractor.mraidHtml
    override val mediatorKey: String?
        get() = mediatorExtraData?.adId
    override val emptyFlag: Nothing?
        get() = null
    override val mediatorSdk: AdSdk
        get() = mediatorExtraData?.adSdk ?: AdSdk.NONE

    override fun onAdLoaded(data: Any?) {

        // A WeakReference lets the Prebid object be collected even while the extractor holds it.
        dataExtractor.extractPrebidUrl(
            WeakReference(
                InAppBiddingHelper.getPrebidObject(inAppBidding, mediatorExtraData)
            )
        )

    }

    override fun release() {
        // The hierarchy listener is cleared before the base release runs, and mediator data is
        // released last.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.release()
    }

}
