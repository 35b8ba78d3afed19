/*
 * Exposes a Yandex ad through AdAdapter2. Identifiers come from mediatorExtraData, and creative
 * metadata comes from the extractor. The ad is held weakly in containerRef. onAdLoaded feeds it to
 * the extractor's banner metadata lookup while it is still reachable, and release drops the
 * reference and releases the extractor and extra data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexAdapter(
    ad: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    init {
        // A weak reference, so the adapter does not keep the ad alive.
        containerRef = WeakReference(ad)
    }

    override fun getCreativeId(): String? = mediatorExtraData.getAdId()

    override fun getAdUnitId(): String = mediatorExtraData.getPlacementId()

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.getAdSdk()


    override fun getAdSdk(): AdSdk = AdSdk.YANDEX


    override fun getTag(): String = ""

    override fun getAdFormatInfo(): AdFormatInfo = AdFormatInfo(adFormat)

    override fun getExtractor(): AdViewHolder<Any> = extractor

    override fun getState(): CreativeType3 = extractor.platform

    fun getActivity2(): Void? = null

    override fun getInstanceId(): String? = null

    /**
     * objectToSearch is ignored. A non-empty extractor name wins; with an empty name the same-SDK
     * bid data is used, or "" when that is null.
     */
    override fun getAdId(objectToSearch: Any?): String = extractor.extractorName.ifEmpty {
        mediatorExtraData.getBidDataIfSame(getMediatorSdk(), getAdSdk()) ?: ""
    }

    override fun getAdFormatType(): NativeAdType? = extractor.metaDataSource

    /**
     * Null when the ad object is not a ViewGroup.
     */
    override fun getViewGroup(): ViewGroup? = mediatorExtraData.adObject as? ViewGroup

    override fun onAdLoaded(data: Any?) {
        containerRef?.get()?.let { extractor.getBannerMetaData(it) }
    }

    /**
     * Same value as getHtml: the extractor data when it is a String, otherwise null.
     */
    override fun getAdMarkup(): String? {
        return extractor.getData() as? String
    }

    override fun getHtml(): String? {
        return extractor.getData() as? String
    }


    /**
     * Once this runs, onAdLoaded does nothing because containerRef is null.
     */
    override fun release() {
        super.release()
        containerRef?.clear()
        containerRef = null
        extractor.release()
        mediatorExtraData.release()
    }

    /**
     * Clears only the extractor's ad view; the reference and extra data stay until release.
     */
    override fun onStop() {
        extractor.clearAdView()

    }


}
