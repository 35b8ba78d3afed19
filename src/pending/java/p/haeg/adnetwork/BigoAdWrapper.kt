package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Holds the Bigo ad weakly and passes every metadata query on to the extractor.
 */
class BigoAdWrapper(
    ad: Any, classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    var extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus,
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    private val classNameList = classNameList

    override val adSdk: AdSdk
        get() = AdSdk.BIGO_ADS
    override val mediatorId: String?
        get() = mediatorExtraData.placementId
    override val adUnitId: String
        get() = mediatorExtraData.placementId
    override val mediatorAdId: String?
        get() = extractor.getMediatorAdId()
    override val creativeId: String?
        get() = extractor.getAdSlot()
    override val format: AdContentType?
        get() = extractor.metaDataSource
    override val state: AdDataType
        get() = extractor.getPlatform()
    override val resultAdSize: Nothing?
        get() = null
    /**
     * Always empty; getAdId supplies the name from the extractor instead.
     */
    override val id: String
        get() = ""
    override val viewGroup: ViewGroup?
        get() = (mediatorExtraData.container as? ViewGroup)
    override val adSdkFromExtra: AdSdk
        get() = mediatorExtraData.adSdk
    override val adSize: AdSize
        get() = mediatorExtraData.getAdSize(adFormat)
    override val adContent: MetaDataExtractor<Any>
        get() = extractor

    override fun getAdId(objectToSearch: Any?): String {
        return extractor.getExtractorName()
    }

    /**
     * Polling stops by clearing the extractor's view.
     */
    override fun stopPolling() {
        extractor.clearAdView()
    }

    init {
        adReference = WeakReference(ad)
    }

    override fun onAdLoaded(awaitAdObject: Any?) {
        // Does nothing once release() has cleared the reference.
        adReference?.let {
            extractor.setAdView(it)
        }
    }

    override fun release() {
        super.release()
        // Clears the weak reference before dropping it, so any copy still held returns null.
        adReference?.clear()
        adReference = null
        mediatorExtraData.release()
        // Released last, after the mediator data, so no metadata lookups remain pending.
        extractor.release()
    }
}
