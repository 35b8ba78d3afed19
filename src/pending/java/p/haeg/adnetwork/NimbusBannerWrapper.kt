package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/** Wraps a Nimbus banner ad. */
class NimbusBannerWrapper(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: NimbusBidAdapter,
    private val mediatorExtraData: MediatorExtraData?,
    private val nativeFormatClass: NativeAdType?,
    eventBus: EventBus?
) : ActivityAwareAdHandler(null, eventBus), AdAdapter2 {

    override val adNetworkSdk: AdSdk
        get() = AdSdk.NIMBUS

    override val viewGroup: ViewGroup?
        get() = mediatorExtraData?.adObject as? ViewGroup?

    override val recordId: String?
        get() = dataExtractor.getRecordId()

    override val adUnitId: String
        get() = mediatorExtraData?.placementId.orEmpty()

    override val placementName: Nothing?
        get() = null

    override val nativeFormat: NativeAdType?
        get() = nativeFormatClass

    override fun getCreativeId(objectToSearch: Any?): String = dataExtractor.getCreativeId()

    override val dataString: String?
        get() = dataExtractor.getMraidMarkup()

    /**
     * Markup is the same MRAID string as dataString.
     */
    override val adMarkup: String?
        get() = dataString

    override val state: CreativeType3
        get() = dataExtractor.getCreativeType()

    override fun onAdLoaded(data: Any?) {
        // The view reference wraps the InAppBidding instance, not the mediator's ad object.
        dataExtractor.setAdView(WeakReference(inAppBidding))
    }

    override fun release() {
        super.release()
        mediatorExtraData?.release()
    }

    /**
     * Without mediator data, or without a stored size, a plain banner format is used.
     */
    override fun createAdFormatParams(): AdFormatInfo =
        mediatorExtraData?.getAdSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)

    override fun getMediatorAdUnit(): String? = mediatorExtraData?.getAdId()

    /**
     * AdSdk.NONE marks a missing mediator.
     */
    override fun getMediatorSdk(): AdSdk = mediatorExtraData?.adSdk ?: AdSdk.NONE

    override fun getDataExtractor(): NimbusBidAdapter = dataExtractor

    /**
     * Always false, so this wrapper reports no cleanup step.
     */
    override fun hasCleanup(): Boolean = false

    override fun onAdDisplayed() {}
}
