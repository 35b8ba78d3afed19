package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class OpenWrapDfpAdWrapper(
    adObject: Any,
    private val adNetworkClassNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    override val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus
) : ActivityAwareAdHandler(
    adNetworkClassNames,
    eventBus
), AdAdapter {

    init {
        // Only a weak reference to the ad object is held, so the wrapper does not keep the ad
        // alive after the host drops it.
        containerRef = WeakReference(adObject)
    }

    override fun release() {
        // The base release runs first, then the extractor and mediator data are released; after
        // this none of the getters should be relied on.
        super.release()

        extractor.release()
        mediatorExtraData.release()
    }

    override val adSdk: AdSdk
        get() = AdSdk.OPEN_WRAP_DFP
    override val adUnitId: String
        get() = mediatorExtraData.placementId
    override val creativeId: String?
        get() = extractor.getAdId()
    override val mediatorName: String?
        get() = mediatorExtraData.adId
    override val adType: NativeAdType?
        get() = extractor.getMetaDataSource()
    override val adSource: String?
        get() = extractor.getAdSlot()
    override val adSize: AdSize
        get() = mediatorExtraData.getAdSize(adFormat)
    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.adSdk

    override fun getState(): CreativeType3 {
        return extractor.getPlatform()
    }

    override fun getViewGroup(): ViewGroup? {
        // Yields null when the mediator's ad object is not a ViewGroup.
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun onAdLoaded(adObject: Any?) {
        // Metadata is read from the held container, not the argument; if the container was never
        // set nothing is extracted.
        containerRef?.let {
            extractor.getBannerMetaData(it)
        }
    }

    override fun onAdClosed() {
        extractor.onAdClosed()
    }

    override fun getAdContentId(objectToSearch: Any?): String {
        return extractor.getAdContentId()
    }

    override fun isFullScreen(): Boolean {
        // Always reported as not full screen, so no rewarded layout or container is supplied.
        return false
    }

    override val rewardedLayout: Void?
        get() = null

    override val adContainer: Void?
        get() = null
}
