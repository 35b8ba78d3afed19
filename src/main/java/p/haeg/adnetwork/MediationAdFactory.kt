/*
 * Chooses and builds the adapter that listens to a mediated ad's events, branching first on the ad
 * format in createAdapter and then on the mediating AdSdk. For ADMOB and MAX an adapter is built
 * only when isAdapterSupported finds a configured adapter name inside the network key. For GAM, a
 * JsonAdDataExtractor weakly bound to the ad reference is passed to an ordered list of
 * MetaDataExtractorFactory candidates, and the first non-null metadata builds the adapter. Native
 * ads go through createNativeAdPair, which makes fresh AdNetworkParams and returns an AdPair
 * instead of a listener, and any other AdSdk yields null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

object MediationAdFactory {

    // Unsupported mediators are silently ignored
    private fun logUnsupportedFormat(adFormat: AdFormat) {
    }

    // Create the right adapter for interstitial ads based on the ad network
    private fun createInterstitialAdapter(
        adSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdEventListener2? {
        // Only ADMOB, GAM and MAX can produce an interstitial adapter; ADMOB and MAX use the same
        // factory and differ only in the AdSdk given to the support check.
        return when (adSdk) {
            AdSdk.ADMOB -> {
                // For AdMob interstitial ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.INTERSTITIAL)) {
                    InterstitialMraidAdNetworkFactory().createAdapter(adNetworkParams)
                } else {
                    null
                }
            }

            AdSdk.GAM -> {
                // For GAM interstitial ads, handle Prebid targeting
                val extractor = createJsonExtractor(ReflectionId.GAM_INTERSTITIAL_JSON, adNetworkParams)
                // The list holds one candidate, so the result is that resolver's metadata or null;
                // candidates added here are tried in list order.
                val factories = listOf(
                    PrebidTargetingResolver(adNetworkParams)
                )
                // firstNotNullOfOrNull stops at the first factory whose extractMetaData is
                // non-null, and the safe call skips createAdapter when none is, so the branch
                // returns null.
                factories.firstNotNullOfOrNull { it.extractMetaData(extractor) }
                    ?.createAdapter(adNetworkParams)
            }

            AdSdk.MAX -> {
                // For MAX interstitial ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.INTERSTITIAL)) {
                    InterstitialMraidAdNetworkFactory().createAdapter(adNetworkParams)
                } else {
                    null
                }
            }

            else -> {
                logUnsupportedFormat(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    // Create the right adapter for rewarded ads based on the ad network
    private fun createRewardedAdapter(
        adSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdEventListener2? {
        // ADMOB and MAX build the same rewarded VAST adapter and differ only in the three
        // reflection ids for web view, dialog and player, so each SDK branch needs its own set.
        return when (adSdk) {
            AdSdk.ADMOB -> {
                // For AdMob rewarded ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.REWARDED)) {
                    PrebidMediationRewardedVastAdNetwork(
                        adNetworkParams = adNetworkParams,
                        reflectionIdParams = PrebidMediationRefIdParams(
                            webView = ReflectionId.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            androidDialog = ReflectionId.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            exoPlayer = ReflectionId.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else {
                    null
                }
            }

            AdSdk.GAM -> {
                // For GAM rewarded ads, handle Prebid targeting
                val extractor = createJsonExtractor(ReflectionId.GAM_REWARDED_JSON, adNetworkParams)
                val factories = listOf(
                    PrebidTargetingResolver(adNetworkParams)
                )
                factories.firstNotNullOfOrNull { it.extractMetaData(extractor) }
                    ?.createAdapter(adNetworkParams)
            }

            AdSdk.MAX -> {
                // For MAX rewarded ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.REWARDED)) {
                    PrebidMediationRewardedVastAdNetwork(
                        adNetworkParams = adNetworkParams,
                        reflectionIdParams = PrebidMediationRefIdParams(
                            webView = ReflectionId.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            androidDialog = ReflectionId.PREBID_MAX_REWARDED_VAST_DIALOG,
                            exoPlayer = ReflectionId.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else {
                    null
                }
            }

            else -> {
                logUnsupportedFormat(AdFormat.REWARDED)
                null
            }
        }
    }

    // Create the right adapter for the given ad format and parameters
    fun createAdapter(adFormat: AdFormat, adNetworkParams: AdNetworkParams): AdEventListener2? {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        // BANNER, INTERSTITIAL and REWARDED are dispatched on the mediator's adSdk; every other
        // format, NATIVE included, gives null here. The apply block runs only for a non-null
        // adapter and overwrites sdkType with the adapter's getAdSdk(), the field the MAX banner
        // branch reads.
        return when (adFormat) {

            // Create banner adapter
            AdFormat.BANNER -> createBannerAdapter(mediatorExtraData.adSdk, adNetworkParams)

            // Create interstitial adapter
            AdFormat.INTERSTITIAL -> createInterstitialAdapter(
                mediatorExtraData.adSdk,
                adNetworkParams
            )

            // Create rewarded adapter
            AdFormat.REWARDED -> createRewardedAdapter(mediatorExtraData.adSdk, adNetworkParams)

            else -> null
        }?.apply {
            // Store the adapter's SDK in its own mediator data
            getAdNetworkParams().mediatorExtraData.sdkType = getAdSdk()
        }
    }

    // Create the right adapter for banner ads based on the ad network
    private fun createBannerAdapter(
        adSdk: AdSdk,
        adNetworkParams: AdNetworkParams
    ): AdEventListener2? {
        return when (adSdk) {
            AdSdk.ADMOB -> {
                // For AdMob banner ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.BANNER)) {
                    PrebidBannerAdNetwork(
                        adNetworkParams = adNetworkParams,
                        reflectionIds = PrebidMediationRefIdParams(ReflectionId.PREBID_ADMOB_BANNER_MRAID_WEBVIEW)
                    )
                } else {
                    null
                }
            }

            // GAM uses no support check; whether an adapter exists depends only on which candidate
            // finds metadata in the JSON extractor.
            AdSdk.GAM -> {
                // For GAM banner ads, handle various targeting and bidding services
                val extractor = createJsonExtractor(ReflectionId.GAM_BANNER_JSON, adNetworkParams)
                // Candidates are tried in this order and the first non-null metadata wins: if
                // NimbusBidHandler returns null and PrebidTargetingResolver returns metadata,
                // AmazonBidLoader is never asked. The explicit type argument gives the three
                // classes one list type.
                val factories = listOf<MetaDataExtractorFactory>(
                    NimbusBidHandler(adNetworkParams),
                    PrebidTargetingResolver(adNetworkParams),
                    AmazonBidLoader(adNetworkParams)
                )
                factories.firstNotNullOfOrNull { it.extractMetaData(extractor) }
                    ?.createAdapter(adNetworkParams)
            }

            AdSdk.MAX -> {
                // For MAX banner ads with supported adapters
                if (isAdapterSupported(adNetworkParams.adNetworkKey, adSdk, AdFormat.BANNER)) {
                    // Create appropriate banner adapter based on the specific SDK type being used
                    when (adNetworkParams.mediatorExtraData.sdkType) {
                        // sdkType is read before createAdapter's apply block assigns it for this
                        // adapter, so the choice depends on the value already stored; any value
                        // other than AMAZON, null included, falls to the Prebid banner adapter.
                        AdSdk.AMAZON -> AmazonBannerAdapter(adNetworkParams)
                        else -> PrebidBannerAdNetwork(
                            adNetworkParams = adNetworkParams,
                            reflectionIds = PrebidMediationRefIdParams(ReflectionId.PREBID_MAX_BANNER_MRAID_WEBVIEW)
                        )
                    }
                } else {
                    null
                }
            }

            else -> {
                logUnsupportedFormat(AdFormat.BANNER)
                null
            }
        }
    }

    // Create native ad adapters for different ad networks
    fun createNativeAdPair(
        mediatorExtraData: MediatorExtraData,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adapterName: String?,
        nativeFormatClass: NativeAdType
    ): AdPair? {
        // A null InAppBidding ends the call before the SDK is looked at, so every branch below
        // passes it on as non-null.
        if (inAppBidding == null) return null
        return when (mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> {
                // For AdMob native ads with supported adapters and format
                if (isAdapterSupported(
                        adapterName,
                        mediatorExtraData.adSdk,
                        AdFormat.NATIVE
                    )
                ) {
                    // The AdLoadTask's PrebidCacheId is built from fresh params made by
                    // createNativeParams, each with a new AdAnalysisHandler and an EventBus on
                    // CoroutineScopes.scope, keyed to the ADMOB native UUID reflection id.
                    AdPair(
                        GoogleNativeAdJsonMapper(),
                        AdLoadTask(
                            inAppBidding,
                            null,
                            PrebidCacheId(
                                createNativeParams(mediatorExtraData, ad, inAppBidding),
                                ReflectionId.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else null
            }

            // No JSON extractor is built for GAM natives; extractMetaData is called with null.
            AdSdk.GAM -> {
                // For GAM native ads, handle Prebid targeting
                val adapterFactory: AdapterFactory? = PrebidTargetingResolver(
                    createNativeParams(mediatorExtraData, ad, inAppBidding)
                ).extractMetaData(null)
                // The factory is kept only if it is a BidderInfo, so any other AdapterFactory, or
                // a null detailsTypeChooser, makes the method return null.
                val bidderInfo = adapterFactory as? BidderInfo
                bidderInfo?.detailsTypeChooser?.createBiddingAdapter(
                    ad, inAppBidding, mediatorExtraData, nativeFormatClass, bidderInfo.bidderUUID
                )
            }

            AdSdk.MAX -> {
                // For MAX native ads with supported adapters and format
                if (isAdapterSupported(
                        adapterName,
                        mediatorExtraData.adSdk,
                        AdFormat.NATIVE
                    )
                ) {
                    // Same construction as the ADMOB branch; only the reflection id in the cache
                    // id differs.
                    AdPair(
                        GoogleNativeAdJsonMapper(),
                        AdLoadTask(
                            inAppBidding,
                            null,
                            PrebidCacheId(
                                createNativeParams(mediatorExtraData, ad, inAppBidding),
                                ReflectionId.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData,
                            nativeFormatClass,
                            null
                        )
                    )
                } else null
            }

            else -> {
                logUnsupportedFormat(AdFormat.NATIVE)
                null
            }
        }

    }

    // Create parameters needed for native ad processing
    private fun createNativeParams(
        mediatorExtraData: MediatorExtraData,
        ad: Any?,
        inAppBidding: InAppBidding?
    ) =
        AdNetworkParams(
            AdAnalysisHandler(),
            mediatorExtraData,
            ad,
            EventBus(CoroutineScopes.scope),
            inAppBidding = inAppBidding
        )

    private fun isAdapterSupported(
        adapterName: String?,
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        // A null adapter name is never supported, so callers need not check it first.
        if (adapterName == null) return false

        // Supported names come from the ad object registered for this SDK and format; if it is
        // missing or not a PlayerConfigProvider, the store is null and the result is false.
        val configOwnerStore =
            (AdapterManager.getDefaultInstance().getAdObject(mediationSdk, adFormat) as? PlayerConfigProvider)?.getConfigOwnerStore()

        // Matching is by substring, not equality: a name such as "x.SomeAdapter" matches a
        // configured item "SomeAdapter". An empty or null name list gives false.
        return configOwnerStore?.getAdapterNames()
            ?.any { adapterItem -> adapterName.contains(adapterItem) } ?: false
    }

    // Build the GAM JSON extractor for the given reflection id, bound to the ad reference
    private fun createJsonExtractor(refId: ReflectionId, adNetworkParams: AdNetworkParams): JsonAdDataExtractor {
        // The format comes from the params, while the ad object is always looked up under
        // AdSdk.GAM; only GAM branches call this, and the extractor still receives the params' own
        // adSdk.
        val format = adNetworkParams.mediatorExtraData.format
        val extractor = JsonAdDataExtractor(
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.GAM,
                format,
            ) as? AdConfigBase,
            adNetworkParams.mediatorExtraData.adSdk,
            format,
            refId
        )
        // The WeakReference keeps the extractor from holding the ad view alive after its owner
        // releases it.
        extractor.setAdView(WeakReference(adNetworkParams.adRef))
        return extractor
    }
}
