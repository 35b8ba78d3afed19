/*
 * Picks a metadata extractor for an ad, then either records a lifecycle value on the params or
 * builds an adapter suited to the ad's data type. When params.isActive is set, an interstitial
 * AdData2 reads params.adObject. Otherwise a VastAdLoader for the mediator's SDK reads
 * params.adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdapterFactoryImpl() : AdapterFactory {
    override fun createAdapter(params: AdNetworkParams): AdEventListener2? {
        val refObject: AdMetaDataExtractor<Any> =
            if (params.isActive) AdData2(AdFormat.INTERSTITIAL)
            else VastAdLoader(params.mediatorExtraData.adSdk)

        refObject.setAdView(
            WeakReference(
                if (params.isActive) params.adObject else params.adRef
            )
        )

        // A non-null adVariant ends the work here: it is stored as params.adLifecycle and the
        // method returns null, so no adapter is built.
        val refLoadState = refObject.adVariant
        if (refLoadState != null) {
            params.adLifecycle = refLoadState
        } else {
            // The parsed content is stored as the params' extractor before the adapter is built,
            // so the adapter reads it beside the raw reference.
            params.adViewHolder = refObject
            return when (refObject.refType) {
                AdDataType.JSON -> {
                    JsonAdapter(params)
                }

                AdDataType.VAST -> {
                    UnityAdNetworkAdapter(params)
                }

                // MRAID and UNKNOWN share MraidAdapter, so every AdDataType value yields an
                // adapter in this branch.
                AdDataType.MRAID,
                AdDataType.UNKNOWN -> {
                    MraidAdapter(params)
                }
            }
        }
        return null
    }
}
