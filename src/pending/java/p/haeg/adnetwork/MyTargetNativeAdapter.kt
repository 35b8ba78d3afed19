package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.nativeads.NativeAd
import org.json.JSONObject

/** MyTarget native adapter: extracts data from [NativeAd]. */
internal class MyTargetNativeAdapter(mediationParams: MediationParams) :
    NativeAdapterBase<NativeAd>(mediationParams, null) {

    override fun handleAdObject(nativeAd: NativeAd, extractedData: JSONObject?): AdParams {
        // A missing ad source becomes "" instead of null.
        return AdParams(nativeAd.getAdSourceName(), adConfig.getNetworkConfig())
    }

    /**
     * Processes a [NativeAd] object: builds [MediatorExtraData] and the ad network handler, then reads its session.
     */
    override fun handleAd(nativeAd: NativeAd) {
        val adData = MediatorExtraData(AdSdk.MYTARGET, nativeAd, AdFormat.NATIVE, nativeAd.getAdSourceName())
        // The ad source name doubles as the bid id.
        adData.setBidId(nativeAd.getAdSourceName())
        val adNetworkParams = createAdNetworkParams(nativeAd, adData, "MyTargetMediationAdapter")
        adNetwork = AdNetworkFactory.create(adNetworkParams)
        val isBlocked = isAdBlocked(adNetwork, "MyTargetMediationAdapter")
        // Session and config are taken only for unblocked ads; otherwise the earlier values stay.
        if (!isBlocked) {
            adNetwork?.getSession()?.let { session ->
                adSession = session.session
                adConfig = session.config
            }
        }
    }

    /**
     * Always null: this adapter exposes no network ad object.
     */
    override fun getNetworkAdObject(): Any? {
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
