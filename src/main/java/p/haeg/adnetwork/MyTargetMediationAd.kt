/*
 * Adapts a MyTarget ad for mediation. It keeps the ad object weakly in containerRef and answers
 * AdAdapter2 queries from the MyTargetMetaDataExtractor or the MediatorExtraData. onAdLoaded hands
 * the reference to the extractor, onStop clears it, and release frees the base handler, the
 * extractor and the extra data in that order.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import android.view.ViewGroup

internal class MyTargetMediationAd(
    adObject: Any,
    classNameList: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: MyTargetMetaDataExtractor,
    eventBus: EventBus
) : ActivityAwareAdHandler(classNameList, eventBus), AdAdapter2 {

    init {
        // A weak reference does not keep the ad object alive; once it is collected, the extractor
        // holds an empty reference.
        containerRef = WeakReference(adObject)
    }

    override fun onStop() {
        extractor.clearAdView()
    }

    override fun getState(): CreativeType3 =
        extractor.platform

    override fun getViewGroup(): ViewGroup? {
        // Returns null when the mediator's ad object is not a ViewGroup.
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.adSdk
    }

    /**
     * This and the next two helpers are not overrides and always return null.
     */
    fun getAdViewOrNull(): Nothing? {
        return null
    }

    fun getCustomView(): Nothing? {
        return null
    }

    fun getNativeAdOrNull(): Nothing? {
        return null
    }

    override fun getTag(): String? = null

    override fun getInstanceId(): String? = null

    override fun getHtml(): String? = null

    override fun getAdUnitId(): String {
        return mediatorExtraData.placementId
    }

    override fun getAdFormatInfo(): AdFormatInfo {
        return mediatorExtraData.getAdSizeOrDefault(adFormat)
    }

    override fun getExtractor(): AdViewHolder<*> {
        return extractor
    }

    override fun getAdFormatType(): NativeAdType {
        return extractor.metaDataSource
    }

    override fun getAdMarkup(): String? {
        return extractor.adSlot
    }

    override fun getCreativeId(): String? {
        return mediatorExtraData.adId
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Passes the WeakReference itself, not its referent, and does nothing if containerRef is
        // null.
        containerRef?.let { extractor.setAdView(it) }
    }

    /**
     * Ignores objectToSearch and always returns the extractor's name.
     */
    override fun getAdId(objectToSearch: Any?): String {
        return extractor.extractorName
    }


    /**
     * The base release runs first, then the extractor and the extra data are released.
     */
    override fun release() {
        super.release()
        extractor.release()
        mediatorExtraData.release()
    }

}
