/*
 * Adapts a Nimbus in-app-bidding banner to AdAdapter2, reading creative data from the
 * NimbusBidAdapter and placement, mediator and size from the optional mediator data. onAdLoaded
 * gives the extractor a weak reference to the InAppBidding object. release frees the mediator data
 * after the base class.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/** Wraps a Nimbus banner ad. */
internal class NimbusBannerWrapper(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: NimbusBidAdapter,
    private val mediatorExtraData: MediatorExtraData?,
    private val nativeFormatClass: NativeAdType?,
    eventBus: EventBus?
) : ActivityAwareAdHandler(null, eventBus), AdAdapter2 {

    override fun getAdSdk(): AdSdk = AdSdk.NIMBUS

    override fun getViewGroup(): ViewGroup? = mediatorExtraData?.adObject as? ViewGroup?

    override fun getInstanceId(): String? = dataExtractor.vastXml

    /**
     * When mediator data is null, the unit ID is empty, the creative ID below is null and the
     * mediator reported is AdSdk.NONE.
     */
    override fun getAdUnitId(): String = mediatorExtraData?.placementId.orEmpty()

    override fun getTag(): String? = null

    override fun getAdFormatType(): NativeAdType? = nativeFormatClass

    override fun getAdId(objectToSearch: Any?): String = dataExtractor.creativeId

    override fun getHtml(): String? = dataExtractor.mraidMarkup

    /**
     * Markup is the same MRAID string as getHtml.
     */
    override fun getAdMarkup(): String? = getHtml()

    override fun getState(): CreativeType3 = dataExtractor.creativeType

    override fun onAdLoaded(data: Any?) {
        dataExtractor.setAdView(WeakReference(inAppBidding))
    }

    override fun release() {
        super.release()
        mediatorExtraData?.release()
    }

    /**
     * Falls back to plain banner format info when the mediator data is null or returns null.
     */
    override fun getAdFormatInfo(): AdFormatInfo =
        mediatorExtraData?.getAdSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)

    override fun getCreativeId(): String? = mediatorExtraData?.getAdId()

    override fun getMediatorSdk(): AdSdk = mediatorExtraData?.adSdk ?: AdSdk.NONE

    override fun getExtractor(): AdViewHolder<*> = dataExtractor

    /**
     * Reports that no cleanup is needed, and onStop below does nothing.
     */
    override fun hasCleanup(): Boolean = false

    override fun onStop() {}

}
