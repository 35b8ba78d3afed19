/*
 * Finds the creative id of an Amazon banner served through AppLovin MAX. On load it records the
 * bid id from the ApsAdView, then reads the ApsAd objects held by the MAX listener through
 * reflection and keeps the crid of the ad with that bid id. If nothing is found at once, it polls
 * with the configured backoff and caches the result. getAdId returns the cached crid before trying
 * other sources, and release cancels any poller.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.amazon.aps.ads.ApsAd
import com.amazon.aps.ads.ApsAdView
import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import kotlinx.coroutines.CoroutineScope
import android.text.TextUtils

class AmazonBannerAdapter3(
    private val mediatorExtraData: MediatorExtraData?,
    private val amazonObject: Any?,
    eventBus: EventBus?,
    private val adNetworkCoroutineScope: CoroutineScope,
    private val bannerConfig: AmazonBannerAdapter4,
) : ActivityAwareAdHandler(null, eventBus), AdAdapter2 {

    override fun getAdSdk(): AdSdk = AdSdk.AMAZON

    override fun getState(): CreativeType3 = CreativeType3.HTML

    /**
     * readCrid only accepts ads whose bidId equals this value, so it must be set before any
     * lookup.
     */
    private var bidId: String? = null
    /**
     * getAdId returns this whenever it is non-empty.
     */
    private var cachedCrid: String = ""
    /**
     * Kept so release can cancel a poll that is still running.
     */
    private var pollJob: DynamicPoller<*>? = null

    override fun getViewGroup(): ViewGroup? =
        mediatorExtraData?.adObject as? ViewGroup

    override fun getAdUnitId(): String =
        mediatorExtraData?.placementId ?: ""

    override fun getInstanceId(): String? = bidId

    override fun getTag(): String? = mediatorExtraData?.adId

    override fun onAdLoaded(rootContainer: Any?) {
        if (!ClassAvailability.isClassAvailable("com.amazon.aps.ads.ApsAdView")) return
        // Set before startCridPolling because readCrid matches ads against it. A container that is
        // not an ApsAdView leaves it null.
        bidId = (rootContainer as? ApsAdView)?.bidId
        cachedCrid = startCridPolling()
    }

    override fun getAdFormatInfo(): AdFormatInfo =
        mediatorExtraData?.getAdSizeOrDefault(AdFormat.BANNER) ?: AdFormatInfo(AdFormat.BANNER)

    override fun getMediatorSdk(): AdSdk =
        mediatorExtraData?.adSdk ?: AdSdk.NONE

    /**
     * Returns "" when the MAX or APS class is missing, and startCridPolling takes that as final
     * without polling. Returns null when no matching ad has a non-empty crid, which starts
     * polling.
     */
    private fun readCrid(): String? {
        if (!ClassAvailability.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener")) {
            return ""
        }
        if (!ClassAvailability.isClassAvailable("com.amazon.aps.ads.ApsAd")) {
            return ""
        }

        var crid = ""
        val listener = ReflectionHelper.extract(
            ReflectionId.AMAZON_MAX_BANNER_MRAID_VIEW_ADAPTER_LISTENER,
            MaxAdViewAdapterListener::class.java,
            amazonObject,
            bannerConfig.mediaAdConfig.md
        )
        listener?.let { l ->
            val apsAds = ReflectionHelper.getObjectsOrEmpty(
                ApsAd::class.java,
                l,
                bannerConfig.genericConfig2.md.toInt()
            )
            apsAds?.let { ads ->
                // Takes the creative id of the ad whose bid matches the loaded one
                ads.forEach { ad ->
                    var adCrid = crid
                    // A throw while reading an ad is logged and crid keeps its earlier value. If
                    // several ads share the bid id, the last one read wins.
                    try {
                        if (ad.bidId != bidId) return@forEach
                        adCrid = ad.crid
                        TextUtils.isEmpty(adCrid)
                    } catch (e: Throwable) {
                        ErrorLogger.logError(e)
                    }
                    crid = adCrid
                }
            }
        }

        return crid.takeIf { !TextUtils.isEmpty(it) }
    }

    /**
     * Lookup order is cached crid, then a DTBAdResponse crid, then a fresh reflective read, then
     * "". For example, with nothing cached and amazonObject not a DTBAdResponse, the result is
     * whatever readCrid finds now.
     */
    override fun getAdId(objectToSearch: Any?): String {
        if (!TextUtils.isEmpty(cachedCrid)) return cachedCrid
        if (!ClassAvailability.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) return ""

        return (amazonObject as? DTBAdResponse)?.crid ?: readCrid() ?: ""
    }

    private fun startCridPolling(): String {
        val crid = readCrid()
        if (crid != null) return crid
        var result: String? = null
        val pollerDetails = bannerConfig.dynamicPollerConfig
        val poller = DynamicPoller.create(
            PollerConfig(
                pollerDetails.initialDelayMS,
                pollerDetails.timeoutMS,
                pollerDetails.maxIteration,
                pollerDetails.delayMultiplier,
                adNetworkCoroutineScope,
                sharedPrefKeyForStats = "am_mx_dbrg_c_p_k",
                description = AmazonBannerAdapter3::class.simpleName
            ),
            content = { readCrid() },
            callback = {
                result = it
            },
        )
        pollJob = poller
        // result is read only after this returns. If create gives null, no callback runs and "" is
        // returned.
        poller?.waitHereToFinish()
        return result ?: ""
    }

    /**
     * Gives true for null params, a null tag or an empty tag, and false for any non-empty tag.
     */
    override fun isAdAllowed(adParams: AdParams?): Boolean =
        adParams?.tag?.let { TextUtils.isEmpty(it) } ?: true

    override fun release() {
        super.release()
        mediatorExtraData?.release()
        pollJob?.cancelPolling()
        pollJob = null
    }

    override fun onStop() {}

    fun getOverlayView() = null
    fun getSecondaryView() = null
    fun getSecondaryContainer() = null

    override fun getCreativeId(): String? = null
    override fun getHtml(): String? = null
    override fun getAdMarkup(): String? = null
    override fun getAdFormatType(): NativeAdType? = null
    override fun getExtractor(): AdViewHolder<*>? = null

}
