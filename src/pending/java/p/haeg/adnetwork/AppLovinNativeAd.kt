package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

/**
 * Native ad info for AppLovin; the ad object is held weakly, so it can be collected.
 */
internal class AppLovinNativeAd(adObject: Any, val mediatorExtraData: MediatorExtraData) :
    BaseAdInfo() {
    var adViewRef: WeakReference<Any?>? = WeakReference(adObject)
    /**
     * Tracker placement comes from the "placement_id" value in mediatorExtraData.
     */
    var adDelegate: AppLovinAdTracker? =
        AppLovinAdTracker(
            getAdapterFromRegistry(),
            mediatorExtraData.adSdk,
            AdFormat.NATIVE,
            mediatorExtraData.getValue("placement_id")
        )

    override fun onActivityAttached(activity: Activity?) {
    }

    fun getAdapterFromRegistry() =
        AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.APPLOVIN, AdFormat.NATIVE
        ) as AdDetails?

    override fun getAdSdkType(): AdSdk = mediatorExtraData.adSdk

    override fun getAdPayload(): Nothing? = null

    /**
     * Clears refs and tracker state; after this most getters return null or empty.
     */
    override fun release() {
        adViewRef?.clear()
        adViewRef = null
        mediatorExtraData.release()
        adDelegate?.clearState()
        adDelegate = null
    }

    override fun getAdContainer(): ViewGroup? = null

    override fun getDisplayUrl(): String? = null

    override fun getServerData(): String? = null

    override fun getNativeAdType(): NativeAdType? = NativeAdType.NATIVE_AD

    override fun onAdClosed() {
        adDelegate?.clearAdView()
    }

    /**
     * Uses MAX ad size when available, else the generic native format.
     */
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

    override fun getPlacement(): String? = adDelegate?.eventId

    override fun getAdViewHolder(): AdViewHolder<Any?>? = adDelegate

    override fun onAdShown() {
    }

    override fun onAdLoaded(data: Any?) {
        adDelegate?.setAdView(WeakReference(data))
    }

    fun getMaxAd() = adViewRef?.get() as? MaxAd

    /**
     * Under MAX mediation non-empty bid data wins; otherwise the tracker's ad id, or empty.
     */
    override fun resolveMarkup(objectToSearch: Any?): String {
        if (getAdSdkType() == AdSdk.MAX) {
            val bidData = mediatorExtraData.bidData
            if (!bidData.isNullOrEmpty()) {
                return bidData
            }
        }
        return adDelegate?.adId ?: ""
    }

    override fun getAdUnitId(): String = getMaxAd()?.adUnitId ?: ""

}
