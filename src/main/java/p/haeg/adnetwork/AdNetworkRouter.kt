/*
 * Decides which ad network SDK a mediated ad came from and builds the session object that inspects
 * it. createHandler calls resolveSdk only while mediatorExtraData.sdkType is still NONE, writes
 * the result back into sdkType, and then createHandlerForFormat switches on the ad format to one
 * per-format factory, which switches again on sdkType. For banner, interstitial, rewarded and
 * native ads, params with in-app bidding go to MediationAdFactory first, and only a null result
 * falls through to the per-SDK table. Each rejection ends in a null session, many of them after a
 * UanManager report with a UANFailureReason.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

object AdNetworkRouter {

    /**
     * Returns null when no SDK can be resolved. A preset sdkType other than NONE skips resolveSdk
     * and all of its checks. Example: sdkType NONE, not bidding, and the adapter description
     * listed under PANGLE in the configuration; resolveSdk returns PANGLE, sdkType becomes PANGLE,
     * and the format factory picks the Pangle handler.
     */
    fun createHandler(adNetworkParams: AdNetworkParams): AdSessionBase? {
        val sdk =
            if (adNetworkParams.mediatorExtraData.sdkType == AdSdk.NONE) resolveSdk(
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                adNetworkParams.mediatorExtraData.hasAdId(),
                adNetworkParams.adNetworkKey,
                adNetworkParams.mediatorExtraData.format
            ) else adNetworkParams.mediatorExtraData.sdkType
        // sdk may be null, since resolveSdk returns AdSdk?. Both null and NONE give null here
        // without calling any factory.
        return sdk.takeIf { it != AdSdk.NONE }?.let { adSdk ->
            adNetworkParams.mediatorExtraData.sdkType = adSdk
            createHandlerForFormat(adNetworkParams)
        }
    }

    /** The session for an ad a wrapper hands in (InMobi interstitial); the one [createHandler] builds. */
    fun createSession(adNetworkParams: AdNetworkParams): AdSessionBase? = createHandler(adNetworkParams)

    /** The session for a native ad (AdMob custom format); the one [createHandler] builds. */
    fun resolve(adNetworkParams: AdNetworkParams): AdSessionBase? = createHandler(adNetworkParams)

    /** The session for a wrapper that initializes its network (Mintegral native, Yandex); the one [createHandler] builds. */
    fun handleAdNetworkInitialization(adNetworkParams: AdNetworkParams): AdSessionBase? = createHandler(adNetworkParams)

    /**
     * With no configuration loaded, every SDK and format passes. Otherwise the SDK must appear in
     * the detection-config SDK list and hasSdkConfiguredWithFormat must return false. resolveSdk
     * reports a false result as PUBLISHER_ADNETWORK_IGNORE.
     */
    fun isAdTypeSupported(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        if (MibeFenInternal.sdkConfiguration == null) return true

        return (isSdkConfigured(adSdk) && !hasSdkConfiguredWithFormat(adSdk, adFormat))
    }

    /**
     * Used for ADMOB and GAM native ads. The runtime type of adRef only selects the reflection ids
     * given to NativeAdWrapper. All three branches share the main and custom object ids and differ
     * only in the JSON id.
     */
    private fun createNativeBiddingAdapter(adNetworkParams: AdNetworkParams): AdSessionBase {
        val adRef = adNetworkParams.adRef
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        val sdk = mediatorExtraData.sdkType

        // NativeCustomFormatAd gets its own JSON id. Any other adRef, including null,
        // falls to the generic wrapper.
        val adInfoProvider = when (adRef) {
            is NativeAd -> {
                NativeAdWrapper(
                    sdk,
                    mediatorExtraData,
                    ReflectionIds(
                        ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                        ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }

            is NativeCustomFormatAd -> {
                NativeAdWrapper(
                    sdk,
                    mediatorExtraData,
                    ReflectionIds(
                        jsonObjectId = ReflectionId.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                        mainObjectId = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        customObjectId = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }

            else -> {
                NativeAdWrapper(
                    sdk,
                    mediatorExtraData,
                    ReflectionIds(
                        jsonObjectId = ReflectionId.K,
                        mainObjectId = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                        customObjectId = ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                    )
                )
            }
        }
        // The pair couples the JSON extractor with the wrapper, and NativeAdLoader receives both
        // along with the params.
        val adapterPair = AdPair(
            NativeAdJsonExtractor(),
            adInfoProvider
        )
        return NativeAdLoader(adNetworkParams, adapterPair)
    }

    /**
     * With in-app bidding, MediationAdFactory is tried first. If it returns no adapter, the code
     * falls through to the sdkType table instead of failing. An SDK missing from the table returns
     * null, which createHandlerForFormat reports as UNSUPPORTED_ADNETWORK.
     */
    private fun createInterstitialHandler(adNetworkParams: AdNetworkParams): AdSessionBase? {
        if (adNetworkParams.hasInAppBidding()) {
            MediationAdFactory.createAdapter(
                AdFormat.INTERSTITIAL,
                adNetworkParams
            )?.let { adapter -> return AdapterSession(adapter) }
        }

        // Entries wrapped in AdapterSession take an adapter built by a factory or a constructor.
        // The other entries are returned directly as the session.
        return when (adNetworkParams.mediatorExtraData.sdkType) {
            AdSdk.IRONSOURCE -> IronSourceInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.ADMOB -> BiddingInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.APPLOVIN -> AppLovinInterstitialFlow(adNetworkParams)

            AdSdk.GAM -> BiddingAdNetwork(
                adNetworkParams
            )

            AdSdk.FACEBOOK -> FacebookInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.FYBER -> AdapterSession(
                FyberInterstitialFactory().createAdapter(
                    adNetworkParams
                )
            )

            AdSdk.PREBID -> AdapterSession(
                AdapterFactory5().createAdapter(
                    adNetworkParams
                )
            )

            AdSdk.VUNGLE -> InterstitialAdObjectResolver(
                adNetworkParams
            )

            AdSdk.PANGLE -> PangleInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.MINTEGRAL -> MintegralAdObjectProvider(
                adNetworkParams
            )

            AdSdk.INMOBI -> InMobiInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.ADCOLONY -> AdapterSession(
                AdColonyInterstitialAd2(
                    adNetworkParams
                )
            )

            AdSdk.UNITY -> IronSourceAdapter2(
                adNetworkParams
            )

            AdSdk.CHARTBOOST -> ChartboostInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.BIGO_ADS -> AdapterSession(
                BigoAdNetworkFactory().createAdapter(adNetworkParams)
            )

            AdSdk.YANDEX -> YandexInterstitialAdNetwork(
                adNetworkParams
            )

            AdSdk.MYTARGET -> MyTargetInterstitialAdapter(
                adNetworkParams
            )

            AdSdk.BID_MACHINE -> InterstitialAdapter2(
                adNetworkParams
            )

            AdSdk.MOLOCO -> AdNetworkInterceptor(
                adNetworkParams
            )

            AdSdk.OPEN_WRAP_DFP -> DefaultNetworkAdapter(adNetworkParams)

            else -> null
        }
    }

    /**
     * A bidding pair from resolveNativeAdapter is wrapped in NativeAdLoader, and a null pair falls
     * through to the sdkType table. ref may be null and is passed on as is, except in the APPLOVIN
     * branch.
     */
    private fun createNativeHandler(adNetworkParams: AdNetworkParams): AdSessionBase? {
        if (adNetworkParams.hasInAppBidding()) {
            resolveNativeAdapter(adNetworkParams)?.let { adapter ->
                return NativeAdLoader(adNetworkParams, adapter)
            }
        }
        val ref = adNetworkParams.adRef
        val mediatorExtraData = adNetworkParams.mediatorExtraData

        return when (mediatorExtraData.sdkType) {
            AdSdk.INMOBI -> InMobiNativeAdapter(
                adNetworkParams
            )

            AdSdk.VUNGLE -> NativeAdNetwork(
                adNetworkParams
            )

            AdSdk.PANGLE -> PangleNativeAdapter(
                adNetworkParams
            )

            AdSdk.BIGO_ADS -> BigoNativeAdapter(
                adNetworkParams
            )

            AdSdk.MINTEGRAL -> NativeAdLoader(
                adNetworkParams,
                AdPair(JsonDataProvider(), MintegralNativeAd(ref, mediatorExtraData))
            )

            AdSdk.ADMOB, AdSdk.GAM -> createNativeBiddingAdapter(adNetworkParams)
            // With a null adRef, the pair's second element is null instead of an AppLovinNativeAd.
            AdSdk.APPLOVIN -> NativeAdLoader(
                adNetworkParams,
                AdPair(
                    NativeAdJsonConverter(),
                    ref?.let { AppLovinNativeAd(it, mediatorExtraData) }
                )
            )

            AdSdk.MYTARGET -> NativeAdapter(
                adNetworkParams
            )

            AdSdk.FACEBOOK -> NativeAdLoader(
                adNetworkParams,
                AdPair(
                    FacebookNativeJsonMapper(),
                    FacebookNativeAdapter2(mediatorExtraData)
                )
            )

            AdSdk.BID_MACHINE ->
                NativeAdFlow(
                    adNetworkParams
                )

            else -> null
        }
    }

    /**
     * Passes the adapter key as adapterName and always asks for NativeAdType.NATIVE_AD. The result
     * may be null, which createNativeHandler treats as no bidding match.
     */
    private fun resolveNativeAdapter(adNetworkParams: AdNetworkParams) =
        MediationAdFactory.createNativeAdPair(
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            ad = adNetworkParams.adRef,
            inAppBidding = adNetworkParams.inAppBidding,
            adapterName = adNetworkParams.adNetworkKey,
            nativeFormatClass = NativeAdType.NATIVE_AD
        )

    /**
     * Follows the same bidding-first order as the banner and interstitial factories, passing
     * AdFormat.REWARDED to MediationAdFactory.
     */
    private fun createRewardedHandler(adNetworkParams: AdNetworkParams): AdSessionBase? {
        if (adNetworkParams.hasInAppBidding()) {
            MediationAdFactory.createAdapter(
                AdFormat.REWARDED,
                adNetworkParams
            )?.let { adapter -> return AdapterSession(adapter) }
        }
        return when (adNetworkParams.mediatorExtraData.sdkType) {
            AdSdk.FYBER -> FyberRewardedNetworkAdapter(adNetworkParams)
            AdSdk.VUNGLE -> IronSourceRewardedAdapter3(adNetworkParams)
            AdSdk.GAM -> GamRewardedHandler(adNetworkParams)
            AdSdk.FACEBOOK -> RewardedAdapter3(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinRewardedAdNetwork(adNetworkParams)
            AdSdk.IRONSOURCE -> LevelPlayRewardedAdapter(adNetworkParams)
            AdSdk.ADCOLONY -> AdapterSession(AdColonyRewardedAdapter(adNetworkParams))
            AdSdk.CHARTBOOST -> ChartboostRewardedHandler(adNetworkParams)
            AdSdk.INMOBI -> MediatedAdResolver(adNetworkParams)
            AdSdk.MINTEGRAL -> RewardedObjectAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleRewardedHandler(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoRewardedAdapter(adNetworkParams)
            AdSdk.YANDEX -> RewardedAdHandler(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetRewardedAdapter(adNetworkParams)
            AdSdk.BID_MACHINE -> BidMachineRewardedHandler(adNetworkParams)
            AdSdk.MOLOCO -> RewardedAdapter2(adNetworkParams)
            AdSdk.ADMOB -> RewardedAdapter4(adNetworkParams)
            AdSdk.OPEN_WRAP_DFP -> OpenWrapRewardedHandler(adNetworkParams)
            AdSdk.UNITY -> IronSourceAdapter(adNetworkParams)
            AdSdk.PREBID -> AdapterSession(PrebidRewardedRenderingVastAdNetwork(adNetworkParams))

            else -> null
        }

    }

    /**
     * Has no bidding path and covers only ADMOB and GAM. Any other SDK yields null, which leads to
     * an UNSUPPORTED_ADNETWORK report.
     */
    private fun createRewardedInterstitialHandler(adNetworkParams: AdNetworkParams): AdSessionBase? =
        when (adNetworkParams.mediatorExtraData.sdkType) {
            AdSdk.ADMOB -> AdapterSession(RewardedInterstitialAdapter(adNetworkParams))
            AdSdk.GAM -> AdapterSession(GamRewardedInterstitialHandler2(adNetworkParams))
            else -> null
        }


    /**
     * Dispatches on ad format and reports the failure reason. Any exception is converted to an
     * MibeFen error and yields null, so callers never see it thrown.
     */
    private fun createHandlerForFormat(adNetworkParams: AdNetworkParams): AdSessionBase? {
        try {
            // The format check runs before dispatch, so an unsupported format is reported as
            // UNSUPPORTED_ADFORMAT, with the format's text in the description, instead of as a
            // network failure.
            if (AdFormat.isSupported(adNetworkParams.mediatorExtraData.format).not()) {
                UANFailureReason.UNSUPPORTED_ADFORMAT
                    .also {
                        UanManager.reportFailure(
                            failureReason = it,
                            description = it.getDescription(adNetworkParams.mediatorExtraData.format.toString()),
                            mediation = adNetworkParams.mediatorExtraData.adSdk.id,
                            adNetwork = adNetworkParams.mediatorExtraData.sdkType.id
                        )
                    }
                return null
            }
            // A supported format that has no factory here returns null at once, with no report.
            val adNetworkResult: AdSessionBase? = when (adNetworkParams.mediatorExtraData.format) {
                AdFormat.BANNER -> createBannerHandler(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialHandler(adNetworkParams)
                AdFormat.REWARDED -> createRewardedHandler(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialHandler(adNetworkParams)
                AdFormat.NATIVE ->
                    createNativeHandler(adNetworkParams)

                else -> return null
            }
            // A null result from a factory means the resolved SDK has no handler for this format.
            // The report names the SDK's displayName and includes the format id.
            if (adNetworkResult == null) {
                adNetworkParams.mediatorExtraData.sdkType.also { adNetwork ->
                    UANFailureReason.UNSUPPORTED_ADNETWORK
                        .also { event ->
                            UanManager.reportFailure(
                                failureReason = event,
                                description = event.getDescription(adNetwork.displayName),
                                adFormat = adNetworkParams.mediatorExtraData.format.id,
                                mediation = adNetworkParams.mediatorExtraData.adSdk.id,
                                adNetwork = adNetwork.id
                            )
                        }
                }
            }
            return adNetworkResult
        } catch (e: Exception) {
            e.logE()
            return null
        }
    }

    /**
     * Without a configuration no SDK counts as configured.
     */
    private fun isSdkConfigured(adSdk: AdSdk) =
        MibeFenInternal.sdkConfiguration
            ?.getDetectionConfigAdSdksList()?.contains(adSdk) == true

    private fun createBannerHandler(adNetworkParams: AdNetworkParams): AdSessionBase? {
        if (adNetworkParams.hasInAppBidding()) {
            MediationAdFactory.createAdapter(
                AdFormat.BANNER,
                adNetworkParams
            )?.let { adapter -> return AdapterSession(adapter) }
        }
        return when (adNetworkParams.mediatorExtraData.sdkType) {
            AdSdk.IRONSOURCE -> MaxAdapter(adNetworkParams)
            AdSdk.MESON -> AdapterSession(MesonBannerAdapter(adNetworkParams))
            AdSdk.GAM -> NativeAdFactory(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookBannerAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinBannerAdapter(adNetworkParams)
            AdSdk.ADCOLONY -> AdapterSession(AdColonyBannerAdapter(adNetworkParams))
            AdSdk.CHARTBOOST -> ChartboostBannerObjectProvider(adNetworkParams)
            AdSdk.FYBER -> FrameAdapter(adNetworkParams)
            AdSdk.VUNGLE -> BannerAdNetwork(adNetworkParams)
            AdSdk.INMOBI -> NativeAdWrapper2(adNetworkParams)
            AdSdk.MINTEGRAL -> MaxInterstitialAdapter(adNetworkParams)
            AdSdk.PANGLE -> PangleBannerAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoBannerAdapter(adNetworkParams)
            AdSdk.YANDEX -> YandexBannerAdNetwork(adNetworkParams)
            AdSdk.MYTARGET -> AdNetworkObjectResolver(adNetworkParams)
            AdSdk.BID_MACHINE -> AdapterSession(BidMachineBannerAdNetwork(adNetworkParams))
            AdSdk.OPEN_WRAP_DFP -> AdNetworkParamsHolder(adNetworkParams)
            AdSdk.AMAZON -> AmazonMaxAdapter(adNetworkParams)
            AdSdk.PREBID -> AdapterSession(PrebidAdapterFactory().create(adNetworkParams))
            AdSdk.ADMOB -> AdMobNativeAdapter(adNetworkParams)

            else -> null
        }
    }

    /**
     * Returns null in three cases: the engine is idle, no usable SDK is found, or AdapterManager
     * does not support the SDK for the format. For bidding, the mediation's own SDK is kept
     * without the adapter lookup or the configuration checks. Example: not bidding, and the
     * description is listed under MINTEGRAL for INTERSTITIAL and allowed by isAdTypeSupported. If
     * AdapterManager supports MINTEGRAL interstitials, the result is MINTEGRAL.
     */
    fun resolveSdk(
        fromMediation: AdSdk,
        adUnitId: String?,
        isBidding: Boolean,
        adNetworkDesc: String?,
        adFormat: AdFormat
    ): AdSdk? {
        var adsdk: AdSdk? = fromMediation

        // An idle engine counts as an integration error, and the method returns before any lookup.
        if (MibeFenInternal.isIdle()) {
            UANFailureReason.INTEGRATION_ERROR
                .also {
                    UanManager.reportFailure(
                        failureReason = it,
                        description = it.getDescription(),
                        adFormat = adFormat.id,
                        mediation = fromMediation.id
                    )
                }
            return null
        } else if (isBidding.not()) {
            // retrieve SDK type based on adNetwork class name
            adsdk = findSdkForAdapter(fromMediation, adNetworkDesc, adFormat)
                ?: AdapterManager.getDefaultInstance().resolveAdSdk(fromMediation, adNetworkDesc, adFormat)

            // The configuration lookup runs first, then AdapterManager's resolver. If both give
            // null or NONE, the result is reported as UNSUPPORTED_ADAPTER with the adapter
            // description.
            if (adsdk == null || adsdk == AdSdk.NONE) {
                UANFailureReason.UNSUPPORTED_ADAPTER
                    .also {
                        UanManager.reportFailure(
                            failureReason = it,
                            description = it.getDescription(adNetworkDesc),
                            adFormat = adFormat.id,
                            mediation = fromMediation.id
                        )
                    }
                adsdk = AdSdk.NONE
            } else if (isAdTypeSupported(adsdk, adFormat).not()) {
                // An SDK that the configuration does not allow for this format is reported as
                // ignored, then treated like an unknown adapter.
                UANFailureReason.PUBLISHER_ADNETWORK_IGNORE
                    .also {
                        UanManager.reportFailure(
                            failureReason = it,
                            description = it.getDescription(adsdk.displayName),
                            adFormat = adFormat.id,
                            mediation = fromMediation.id,
                            adNetwork = adsdk.id
                        )
                    }
                adsdk = AdSdk.NONE
            }
        }
        // This last check also runs for bidding, so the mediation SDK must still support the
        // format. NONE here covers both rejection branches above, which have already reported.
        if (adsdk == null || adsdk == AdSdk.NONE ||
            AdapterManager.getDefaultInstance().isFormatSupported(adsdk, adFormat).not()
        ) {
            return null
        }
        return adsdk
    }

    /**
     * Scans the configuration's SDK-to-adapter map for entries whose adapter list for adFormat
     * contains the description, and returns the first key found. If both the mediation SDK and the
     * matched key are Google SDKs, the mediation SDK wins: mediation GAM matched under ADMOB
     * returns GAM. Returns null when there is no configuration or no match.
     */
    private fun findSdkForAdapter(
        fromMediationSdk: AdSdk,
        adNetworkAdapterDesc: String?,
        adFormat: AdFormat
    ) =
        MibeFenInternal.sdkConfiguration?.getSdksAdapters()
            ?.filter { it.value.containsKey(adFormat) }
            ?.filter { it.value[adFormat]?.contains(adNetworkAdapterDesc) ?: false }
            ?.firstNotNullOfOrNull {
                if (fromMediationSdk.isGoogleSdk() && it.key.isGoogleSdk()) fromMediationSdk else it.key
            }

    /**
     * True only for ADMOB and GAM.
     */
    private fun AdSdk.isGoogleSdk(): Boolean {
        if (this == AdSdk.ADMOB || this == AdSdk.GAM) {
            return true
        }
        return false
    }

    /**
     * Returns false when no configuration is loaded.
     */
    private fun hasSdkConfiguredWithFormat(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        return MibeFenInternal.sdkConfiguration
            ?.getSdksAdapters()
            ?.filter { it.equals(adSdk) }
            ?.any { it.value.containsKey(adFormat) } ?: false
    }
}
