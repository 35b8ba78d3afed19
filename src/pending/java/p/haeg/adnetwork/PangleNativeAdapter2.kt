package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

/**
 * Maps a Pangle native ad onto the shared banner-style adapter, with the ad unit id taken from
 * "tag_id".
 */
class PangleNativeAdapter2(
    mediationParams: MediationParams
) : NativeAdapterBase<PAGNativeAd>(mediationParams, null) {
    override fun loadNativeAd(nativeAd: PAGNativeAd) {

        // Video media is handled as native VAST; every other media type is handled as a plain
        // native ad.
        val adType = if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            NativeAdType.NATIVE_VAST
        } else {
            NativeAdType.NATIVE_AD
        }

        val dataSerializer = PangleNativeAdSerializer()
        // The serializer is set before the adapter so that both describe the same ad.
        this.serializer = dataSerializer

        val adInfo = MediatorExtraData(
            adsBaseSdk = AdSdk.PANGLE,
            adNetworkBase = nativeAd,
            adFormat = AdFormat.NATIVE,
            adUnitId = nativeAd.mediaExtraInfo?.get("tag_id") as? String
        )

        val adapterPangle = PangleNativeAdAdapter(nativeAd)

        adapter = PangleBannerAdapter4(
            adInfo = adInfo,
            adType = adType,
            adFormat = AdFormat.NATIVE,
            adapterMeta = adapterPangle,
            adView = null,
            eventBus = eventBus,
        )
    }

    override fun getAdView(): Void? = null

    override fun buildNativeAdData(nativeAd: PAGNativeAd, extractedData: JSONObject?): AdParams {
        // Must run after loadNativeAd, because it reads adapter.sdk.
        return AdParams(nativeAd.mediaExtraInfo?.get("tag_id") as? String, adapter.sdk)
    }

}
