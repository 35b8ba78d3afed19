/*
 * Turns a loaded Pangle native ad into the SDK's native ad wrapper. onAdReady picks the native
 * type from the media type, attaches a Pangle serializer and builds the wrapper with mediator info
 * that carries the ad's tag_id. createAdUnit then reuses the wrapper's SDK.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdapter2(
    mediationParams: MediationParams
) : NativeAdapterBase<PAGNativeAd>(mediationParams, null) {
    override fun onAdReady(nativeAd: PAGNativeAd) {

        // Example: a video media type gives NATIVE_VAST, and any other media type gives NATIVE_AD.
        val adType = if (nativeAd.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            NativeAdType.NATIVE_VAST
        } else {
            NativeAdType.NATIVE_AD
        }

        val dataSerializer = PangleNativeAdSerializer()
        this.blockSettings = dataSerializer

        // tag_id is null when it is missing or is not a String, because of the safe cast.
        val adInfo = MediatorExtraData(
            AdSdk.PANGLE,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.mediaExtraInfo?.get("tag_id") as? String
        )

        val adapterPangle = PangleNativeAdAdapter(nativeAd)

        adWrapper = PangleBannerAdapter4(
            mediatorExtraData = adInfo,
            nativeFormatClass = adType,
            adFormat = AdFormat.NATIVE,
            metaDataExtractor = adapterPangle,
            classNameList = null,
            eventBus = adState,
        )
    }

    override fun getAdData(): Void? = null

    override fun createAdUnit(nativeAd: PAGNativeAd, extractedData: JSONObject?): AdParams {
        // Must run after onAdReady, because it reads adWrapper.adSdk.
        return AdParams(nativeAd.mediaExtraInfo?.get("tag_id") as? String, adWrapper.adSdk)
    }

}
