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
    private val extractor: AdMetaDataExtractor<Any?>,
    eventBus: EventBus
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    init {
        // The ad itself becomes the container reference that onAdLoaded hands to the extractor.
        this.containerRef = WeakReference(ad)
    }

    override val adNetworkSdk: AdSdk
        get() = AdSdk.MOLOCO

    override val viewGroup: ViewGroup?
        get() = mediatorExtraData.adObject as? ViewGroup

    override val recordId: String?
        get() = this.extractor.getData() as? String

    override val placementName: String
        get() = ""

    override val nativeFormat: NativeAdType?
        get() = this.extractor.getNativeFormat()

    override fun getCreativeId(objectToSearch: Any?): String {
        // The extractor name takes precedence; the mediator's creative id is used only when it is
        // empty, and a null becomes "".
        var bidId = this.extractor.getExtractorName()
        if (bidId.isEmpty()) {
            bidId = mediatorExtraData.getCreativeId(getMediatorSdk(), adNetworkSdk).orEmpty()
        }
        return bidId
    }

    override val dataString: String?
        get() = this.extractor.getData() as? String

    override val state: CreativeType3
        get() = this.extractor.getCreativeType()

    override fun onAdDisplayed() {
        this.extractor.onAdDisplayed()
    }

    override fun getDataExtractor(): AdDataExtractor<Any?> = extractor

    override fun onAdLoaded(data: Any?) {
        this.containerRef?.let { extractor.setAdView(it) }
    }

    /**
     * The base release runs before local state is cleared; afterwards containerRef is null, so a
     * later onAdLoaded does nothing.
     */
    override fun release() {
        super.release()
        this.containerRef?.clear()
        this.containerRef = null
        this.mediatorExtraData.release()
        this.extractor.release()
    }

    override val adUnitId: String
        get() = mediatorExtraData.placementId

    override fun createAdFormatParams(): AdFormatInfo = AdFormatInfo(adFormat)

    override fun getMediatorAdUnit(): String? = mediatorExtraData.getAdId()

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk

    override val adMarkup: Nothing?
        get() = null
}
