/*
 * Answers BaseAdInfo's queries for an InMobi native ad from two sources. Placement, ad id and
 * mediator come from the MediatorExtraData. The native type, creative id and markup come from the
 * optional extractor, and are null when it is absent. onAdLoaded hands the extractor the given ad,
 * or the weakly held one when none is given. onStop clears that view, and release frees the ad,
 * extractor and ad info.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The InMobi native ad's side of its AdPair (InMobiNativeAdapter's session): the ad held weakly,
 * its values read from the extractor that InMobiAdAdapter picked for it.
 */
class InMobiSessionConfig(
    ad: Any?,
    private val adInfo: MediatorExtraData,
    private val extractor: AdMetaDataExtractor<Any>?
) : BaseAdInfo() {

    /**
     * Weak, so this config does not keep the ad alive. getViewGroup returns null once the ad is
     * collected, or when it is not a ViewGroup.
     */
    private val adRef = WeakReference(ad)

    override fun getAdSdk(): AdSdk = AdSdk.INMOBI

    override fun getMediatorSdk(): AdSdk = adInfo.adSdk

    override fun getAdUnitId(): String = adInfo.placementId

    override fun getAdFormatType(): NativeAdType? = extractor?.metaDataSource

    override fun getAdFormatInfo(): AdFormatInfo = adInfo.getAdSizeOrDefault(AdFormat.NATIVE)

    override fun getExtractor(): AdViewHolder<*>? = extractor

    override fun getCreativeId(): String? = extractor?.creativeId

    override fun getInstanceId(): String? = adInfo.adId

    override fun getTag(): String? = null

    override fun getHtml(): String? = null

    override fun getAdMarkup(): String? = extractor?.adSlot

    override fun getAdId(objectToSearch: Any?): String = extractor?.extractorName ?: ""

    override fun getViewGroup(): ViewGroup? = adRef.get() as? ViewGroup

    override fun onAdLoaded(ad: Any?) {
        extractor?.setAdView(WeakReference(ad ?: adRef.get()))
    }

    override fun observeForegroundActivity() {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onStop() {
        extractor?.clearAdView()
    }

    override fun release() {
        adRef.clear()
        extractor?.release()
        adInfo.release()
    }
}
