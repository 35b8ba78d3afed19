/*
 * Adapts an ad shown through a mediator to the AdAdapter2 contract. Identifiers, size and mediator
 * come from mediatorExtraData, while markup and native type come from the optional metadata
 * extractor. The ad view is held only weakly in containerRef from construction on; onAdLoaded
 * hands it to the extractor and onStop clears it there. getAdId tries the extractor's banner
 * metadata first and falls back to bid data. After release the extractor is dropped, so
 * getAdMarkup, getAdFormatType and getExtractor return null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdMobAdapter(
    adView: Any?,
    classNames: List<String>?,
    eventBus: EventBus?,
    private val adFormat: AdFormat,
    private var mediatorExtraData: MediatorExtraData,
    private var metaDataExtractor: AdMetaDataExtractor<Any>?
) : ActivityAwareAdHandler(classNames, eventBus), AdAdapter2 {

    init {
        // A weak reference keeps this adapter from holding the ad view in memory; containerRef is
        // inherited from ActivityAwareAdHandler.
        containerRef = WeakReference(adView)
    }

    override fun getAdSdk() = AdSdk.ADMOB

    override fun onStop() {
        metaDataExtractor?.clearAdView()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.placementId
    }

    override fun getAdMarkup(): String? {
        return metaDataExtractor?.adSlot
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.adId
    }

    fun getUnsupportedView(): Void? {
        return null
    }

    override fun onAdLoaded(data: Any?) {
        // Passes the weak reference itself, not the view, and does nothing if no container
        // reference was set.
        containerRef?.let { containerRef ->
            metaDataExtractor?.setAdView(containerRef)
        }
    }

    override fun getTag(): String? {
        return null
    }

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(adFormat)
    }

    override fun getHtml(): String? = null

    override fun getInstanceId(): String? = null

    override fun getAdFormatType(): NativeAdType? = metaDataExtractor?.metaDataSource

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    override fun getExtractor(): AdMetaDataExtractor<Any>? {
        return metaDataExtractor
    }

    override fun getAdId(objectToSearch: Any?): String {
        // The lookup order is extractor metadata for the resolved search object, then bid data,
        // then an empty string; an empty metadata string counts as a miss.
        metaDataExtractor?.let {
            val metaData = it.getBannerMetaData(resolveSearchObject(objectToSearch))
            if (!metaData.isNullOrEmpty()) {
                return metaData
            }
        }

        val bidInfo = mediatorExtraData.getBidDataIfSame(getMediatorSdk(), getAdSdk())
        if (!bidInfo.isNullOrEmpty()) {
            return bidInfo
        }

        return ""
    }

    // These mediators hand over the object to search; the others prefer the container
    private fun resolveSearchObject(objectToSearch: Any?): Any? {
        // For example, under MAX a null objectToSearch falls back to getContainer(), while under
        // ADMOB a live container wins even when objectToSearch is given.
        return if (mediatorExtraData.adSdk == AdSdk.LEVELPLAY || mediatorExtraData.adSdk == AdSdk.IRONSOURCE || mediatorExtraData.adSdk == AdSdk.MAX) {
            objectToSearch ?: getContainer()
        } else {
            getContainer() ?: objectToSearch
        }
    }

    override fun release() {
        // Runs the base release first, then drops the extractor and releases the extra data, so
        // later getters that read the extractor return null.
        super.release()
        metaDataExtractor = null
        mediatorExtraData.release()
    }

}
