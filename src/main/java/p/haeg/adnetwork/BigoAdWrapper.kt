/*
 * Wraps a Bigo ad so the shared handler can query it. Identity and markup getters delegate to the
 * extractor, while placement, view and format come from the mediator data. The ad is held weakly
 * from construction, handed to the extractor on load, and released together with the mediator data
 * and the extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoAdWrapper(
    ad: Any, classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    private var extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus,
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    private val classNameList = classNameList

    override fun getAdSdk(): AdSdk = AdSdk.BIGO_ADS
    override fun getTag(): String? = mediatorExtraData.placementId
    override fun getAdUnitId(): String = mediatorExtraData.placementId
    override fun getInstanceId(): String? = extractor.adId
    override fun getAdMarkup(): String? = extractor.adSlot
    override fun getAdFormatType(): NativeAdType? = extractor.metaDataSource
    override fun getState(): CreativeType3 = extractor.platform
    val resultAdSize: Nothing?
        get() = null
    /**
     * The creative id is always empty here, and getAdId answers with the extractor's name instead.
     */
    override fun getCreativeId(): String = ""
    override fun getHtml(): String? = null
    /**
     * Null whenever the mediator's ad object is not a ViewGroup.
     */
    override fun getViewGroup(): ViewGroup? = (mediatorExtraData.adObject as? ViewGroup)
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk
    override fun getAdFormatInfo(): AdFormatInfo = mediatorExtraData.getAdSizeOrDefault(adFormat)
    override fun getExtractor(): AdMetaDataExtractor<Any> = extractor

    override fun getAdId(objectToSearch: Any?): String {
        return extractor.extractorName
    }

    /**
     * Only the extractor's view is cleared, and containerRef survives, so a later onAdLoaded can
     * hand the ad over again.
     */
    override fun onStop() {
        extractor.clearAdView()
    }

    init {
        containerRef = WeakReference(ad)
    }

    /**
     * The argument is ignored, and the extractor receives the reference captured at construction.
     */
    override fun onAdLoaded(awaitAdObject: Any?) {
        containerRef?.let {
            extractor.setAdView(it)
        }
    }

    override fun release() {
        // The superclass is released first, then the reference is cleared and nulled, which turns
        // any later onAdLoaded into a no-op.
        super.release()
        containerRef?.clear()
        containerRef = null
        mediatorExtraData.release()
        extractor.release()
    }
}
