/*
 * Builds the event listener for one ad: a blocked ad gets a JSON-based native extractor and any
 * other ad a banner extractor. The extractor is stored on the params and bound to the ad before a
 * player is chosen.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdapterFactory3 : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adapter: AdMetaDataExtractor<Any?> = if (adNetworkParams.isBlocked) {
            FacebookNativeJsonAd(
                adNetworkParams.mediatorExtraData.adSdk,
                AdFormat.BANNER,
                ReflectionId.FACEBOOK_NATIVE_JSON
            )
        } else {
            FacebookBannerAdapter3(
                adNetworkParams.mediatorExtraData.adSdk
            )
        }

        adNetworkParams.adViewHolder = adapter
        // The weak reference keeps the adapter from holding the ad object alive.
        adapter.setAdView(WeakReference(adNetworkParams.adRef))

        // refType is read after setAdView, so the choice of player depends on what
        // extraction found.
        return when (adapter.refType) {
            AdDataType.JSON -> FacebookNativeBannerPlayer(adNetworkParams)
            else -> DefaultAdapter(adNetworkParams)
        }
    }

}
