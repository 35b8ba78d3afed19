/*
 * Adapts a Moloco ad to AdAdapter2, passing most queries to the metadata extractor and to the
 * mediator's extra data. The ad is held weakly in containerRef and handed to the extractor when
 * onAdLoaded runs. release clears the reference, then releases the mediator data and the
 * extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** Wraps a Moloco ad. */
class MolocoAdWrapper constructor(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    init {
        this.containerRef = WeakReference(ad)
    }

    override fun getAdSdk(): AdSdk = AdSdk.MOLOCO

    override fun getViewGroup(): ViewGroup? = mediatorExtraData.adObject as? ViewGroup

    /**
     * The extractor's data is returned only when it is a String, otherwise null; getAdMarkup reads
     * the same value.
     */
    override fun getInstanceId(): String? = this.extractor.getData() as? String

    override fun getTag(): String = ""

    override fun getAdFormatType(): NativeAdType? = this.extractor.metaDataSource

    override fun getAdId(objectToSearch: Any?): String {
        // The extractor name takes precedence; the mediator's bid data (when it is this network's)
        // is used only when it is empty, and a null becomes "".
        var bidId = this.extractor.extractorName
        if (bidId.isEmpty()) {
            bidId = mediatorExtraData.getBidDataIfSame(getMediatorSdk(), getAdSdk()).orEmpty()
        }
        return bidId
    }

    override fun getAdMarkup(): String? = this.extractor.getData() as? String

    override fun getState(): CreativeType3 = this.extractor.platform

    /**
     * Drops the extractor's ad view but keeps containerRef, so a later onAdLoaded can set the view
     * again.
     */
    override fun onStop() {
        this.extractor.clearAdView()
    }

    override fun getExtractor(): AdViewHolder<*> = extractor

    override fun onAdLoaded(data: Any?) {
        // Does nothing once release has nulled containerRef.
        this.containerRef?.let { extractor.setAdView(it) }
    }

    override fun release() {
        // The base class is released first, then this wrapper's own references and collaborators.
        super.release()
        this.containerRef?.clear()
        this.containerRef = null
        this.mediatorExtraData.release()
        this.extractor.release()
    }

    override fun getAdUnitId(): String = mediatorExtraData.placementId

    override fun getAdFormatInfo(): AdFormatInfo = AdFormatInfo(adFormat)

    override fun getCreativeId(): String? = mediatorExtraData.getAdId()

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk

    override fun getHtml(): String? = null

}
