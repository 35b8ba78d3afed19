/*
 * Adapts a mediated ad to the AdAdapter2 queries of ActivityAwareAdHandler, answering most of them
 * from the extractor (slot, platform, metadata source) or from mediatorExtraData (view, placement,
 * creative id, size, mediator SDK). The ad object is kept only through containerRef, set at
 * construction, and is read on load to pull banner metadata. The reported ad SDK is fixed, while
 * the mediator SDK varies with the extra data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MediatedAdWrapper (
    adObject: Any,
    val classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus,
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    override fun getAdSdk(): AdSdk = AdSdk.BID_MACHINE

    init {
        containerRef = WeakReference(adObject)
    }

    override fun onAdLoaded(data: Any?) {
        // If the weakly held ad object has already been collected, the load is ignored and no
        // metadata is read.
        containerRef?.get()?.let { adObject ->
            extractor.getBannerMetaData(adObject)
        }
    }

    override fun onStop() {
        extractor.clearAdView()
    }

    override fun getState(): CreativeType3 {
        return extractor.platform
    }

    override fun getViewGroup(): ViewGroup? {
        // Null when the stored ad object is not a ViewGroup.
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.placementId
    }

    /**
     * The tag and the markup (getAdMarkup) both return the extractor's ad slot.
     */
    override fun getTag(): String? {
        return extractor.adSlot
    }

    override fun release() {
        super.release()
        extractor.release()
        mediatorExtraData.release()
    }

    override fun getExtractor(): AdViewHolder<*> = extractor

    override fun getAdFormatType(): NativeAdType? = extractor.metaDataSource

    fun getSecondaryData(): Void? = null

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(adFormat)
    }

    override fun getAdMarkup(): String? {
        return extractor.adSlot
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.getAdId()
    }

    fun getExtraData(): Void? = null

    override fun getInstanceId(): String? = null

    override fun getHtml(): String? = null

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    /**
     * The argument is ignored.
     */
    override fun getAdId(objectToSearch: Any?): String = extractor.extractorName

}
