package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

/** MyTarget native adapter: extracts data from [NativeAd]. */
internal class MyTargetNativeAdapter(mediationParams: MediationParams) :
    NativeAdapterBase<NativeAd>(mediationParams, null) {

    override fun createAdUnit(nativeAd: NativeAd, extractedData: JSONObject?): AdParams {
        // A missing ad source becomes "" instead of null.
        return AdParams(nativeAd.getAdSourceName(), adWrapper.getAdSdk())
    }

    /**
     * Processes a [NativeAd] object: builds [MediatorExtraData] and the ad network handler, then reads its session.
     */
    override fun onAdReady(nativeAd: NativeAd) {
        val adData = MediatorExtraData(AdSdk.MYTARGET, nativeAd, AdFormat.NATIVE, nativeAd.getAdSourceName())
        // The ad source name doubles as the bid id.
        adData.setBidId(nativeAd.getAdSourceName())
        val adNetworkParams = createNetworkParams(nativeAd, adData, "MyTargetMediationAdapter")
        adSession = AdNetworkRouter.createHandler(adNetworkParams)
        val isBlocked = isSessionMissing(adSession, "MyTargetMediationAdapter")
        // Session and config are taken only for unblocked ads; otherwise the earlier values stay.
        if (!isBlocked) {
            adSession?.getSession()?.let { session ->
                blockSettings = session.session
                adWrapper = session.config
            }
        }
    }

    /**
     * Always null: this adapter exposes no network ad object.
     */
    override fun getAdData(): Any? {
        return null
    }

    /**
     * Determines the ad source name from a [NativeAd] object.
     * @return The ad source, or an empty string if not available.
     */
    private fun NativeAd?.getAdSourceName(): String {
        return this?.adSource ?: ""
    }
}
