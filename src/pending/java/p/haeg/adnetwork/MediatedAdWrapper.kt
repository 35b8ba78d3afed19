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

    /**
     * Always reports BID_MACHINE as the ad SDK; getMediatorSdk reports the mediator separately.
     */
    override fun getAdSdk(): AdSdk = AdSdk.BID_MACHINE

    init {
        // Held weakly, so loading metadata is skipped without error once the ad object has been
        // collected.
        containerRef = WeakReference(adObject)
    }

    override fun onAdLoaded(data: Any?) {
        containerRef?.let { adObject ->
            extractor.getBannerMetaData(adObject)
        }
    }

    override fun resetAd() {
        extractor.reset()
    }

    override fun getState(): CreativeType3 {
        return extractor.getPlatform()
    }

    override fun getViewGroup(): ViewGroup? {
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.placementId
    }

    /**
     * The network name and the network placement id both return the extractor's ad slot.
     */
    override fun getNetworkName(): String? {
        return extractor.getAdSlot()
    }

    override fun release() {
        // Base cleanup runs first, then the extractor and extra data are released; calls after
        // release may find nothing to return.
        super.release()
        extractor.release()
        mediatorExtraData.release()
    }

    override fun getExtractor(): AdViewHolder<*> = extractor

    override fun getTrackingData(): NativeAdType? = extractor.getMetaDataSource()

    override fun getSecondaryData(): Void? = null

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSize(adFormat)
    }

    override fun getNetworkPlacementId(): String? {
        return extractor.getAdSlot()
    }

    override fun getPlacement(): String? {
        return mediatorExtraData.getAdId()
    }

    override fun getExtraData(): Void? = null

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    /**
     * Returns the extractor name no matter what object is passed in.
     */
    override fun getAdMarkup(objectToSearch: Any?): String = extractor.getExtractorName()
}
