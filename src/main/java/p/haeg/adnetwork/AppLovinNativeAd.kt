/*
 * Wraps an AppLovin native ad as ad info. The ad object is held weakly, and an AppLovinAdTracker
 * supplies the tag, instance id and extractor. That tracker is built from the registered AppLovin
 * native adapter, the mediator SDK and the placement_id value. Loaded data reaches the tracker as
 * a weak reference, and onStop clears its ad view. release drops both references and releases the
 * mediator data, after which the tracker-backed getters give null or "". Size and ad unit id are
 * read only when the held object is a MaxAd.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

internal class AppLovinNativeAd(adObject: Any, val mediatorExtraData: MediatorExtraData) :
    BaseAdInfo() {
    var adViewRef: WeakReference<Any?>? = WeakReference(adObject)
    var adDelegate: AppLovinAdTracker? =
        AppLovinAdTracker(
            getAdapterFromRegistry(),
            mediatorExtraData.adSdk,
            AdFormat.NATIVE,
            mediatorExtraData.getValue("placement_id")
        )

    override fun onActivityResumed(activity: Activity?) {
    }

    fun getAdapterFromRegistry() =
        AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.APPLOVIN, AdFormat.NATIVE
        ) as AdDetails?

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.adSdk

    fun getAdPayload(): Nothing? = null

    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        mediatorExtraData.release()
        adDelegate?.clearState()
        adDelegate = null
    }

    override fun getViewGroup(): ViewGroup? = null

    override fun getHtml(): String? = null

    override fun getAdMarkup(): String? = null

    override fun getAdFormatType(): NativeAdType? = NativeAdType.NATIVE_AD

    override fun onStop() {
        adDelegate?.clearAdView()
    }

    override fun getAdFormatInfo(): AdFormatInfo {
        val ad = getMaxAd()
        return ad?.size?.let {
            AdFormatInfo(it.width, it.height)
        } ?: AdFormatInfo(AdFormat.NATIVE)
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.APPLOVIN
    }

    override fun getCreativeId(): String? = mediatorExtraData.adId

    override fun getTag(): String? = adDelegate?.getEventId()

    override fun getInstanceId(): String? = adDelegate?.getAdId()

    override fun getExtractor(): AdViewHolder<Any?>? = adDelegate

    override fun observeForegroundActivity() {
    }

    override fun onAdLoaded(data: Any?) {
        adDelegate?.setAdView(WeakReference(data))
    }

    fun getMaxAd() = adViewRef?.get() as? MaxAd

    override fun getAdId(objectToSearch: Any?): String {
        // Under MAX mediation a non-empty bidData wins over the tracker's ad id. Otherwise the
        // tracker id is used, or "" once release has run.
        if (getMediatorSdk() == AdSdk.MAX) {
            val bidData = mediatorExtraData.bidData
            if (!bidData.isNullOrEmpty()) {
                return bidData
            }
        }
        return adDelegate?.getAdId() ?: ""
    }

    /**
     * Gives "" when the weak reference is cleared or the held object is not a MaxAd.
     */
    override fun getAdUnitId(): String = getMaxAd()?.adUnitId ?: ""

}
