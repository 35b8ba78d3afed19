/*
 * Wraps an OpenWrap DFP ad object as an activity-aware ad adapter that answers metadata queries
 * from two sources: the metadata extractor (instance id, ad slot markup, format type, state) and
 * the mediator extra data (placement, creative id, size, mediator SDK, view). The ad object is
 * held weakly and handed to the extractor once loaded. Stop clears the extractor's view, and
 * release frees both sources after the base class has released.
 */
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
    private val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus
) : ActivityAwareAdHandler(
    adNetworkClassNames,
    eventBus
), AdAdapter2 {

    init {
        // Held weakly so the wrapper does not keep the ad alive; onAdLoaded skips extraction once
        // it has been collected.
        containerRef = WeakReference(adObject)
    }

    override fun release() {
        super.release()

        extractor.release()
        mediatorExtraData.release()
    }

    override fun getExtractor(): AdViewHolder<*> = extractor

    override fun getAdSdk(): AdSdk = AdSdk.OPEN_WRAP_DFP
    override fun getAdUnitId(): String = mediatorExtraData.placementId
    override fun getInstanceId(): String? = extractor.adId
    override fun getCreativeId(): String? = mediatorExtraData.adId
    override fun getAdFormatType(): NativeAdType? = extractor.metaDataSource
    override fun getAdMarkup(): String? = extractor.adSlot
    override fun getAdFormatInfo(): AdFormatInfo = mediatorExtraData.getAdSizeOrDefault(adFormat)
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk
    override fun getTag(): String? = null
    override fun getHtml(): String? = null

    override fun getState(): CreativeType3 {
        return extractor.platform
    }

    override fun getViewGroup(): ViewGroup? {
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun onAdLoaded(adObject: Any?) {
        containerRef?.get()?.let {
            extractor.getBannerMetaData(it)
        }
    }

    override fun onStop() {
        extractor.clearAdView()
    }

    override fun getAdId(objectToSearch: Any?): String {
        // A null content id becomes an empty string, so callers never receive null.
        return extractor.getAdContentId(objectToSearch).orEmpty()
    }

    fun isFullScreen(): Boolean {
        return false
    }

    val rewardedLayout: Void?
        get() = null

    val adContainer: Void?
        get() = null

}
