/*
 * Resolves the Bigo banner object behind a mediated ad for the session base, creating a
 * BigoBannerAdapter2 callback and no session. For AdMob and GAM it reaches the banner in two
 * reflection steps through the custom event adapter. For MAX it reports bidding data first and
 * then extracts the banner in one step. Any other mediator gets the raw ad reference back.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

class BigoBannerAdapter(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams get() = adNetworkParams
    override fun createCallback(): BigoBannerAdapter2 = BigoBannerAdapter2(adNetworkParams)
    override fun createSession(): Nothing? = null

    override fun createAdView(): Any? = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.MAX -> loadBigoBannerDirect()
        AdSdk.ADMOB, AdSdk.GAM -> loadBigoBanner()
        else -> adNetworkParams.adRef
    }

    private fun loadBigoBanner(): Any? {
        // When the Bigo SDK class is missing, this logs the problem and returns null before any
        // reflection runs.
        ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd") || run { ErrorLogger.log("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!"); return null }

        val adMobConfig = getBigoBannerConfig()
        val bigoMediator = ReflectionHelper.extract(
            ReflectionId.BIGO_MEDIATOR_OBJECT,
            CustomEventAdapter::class.java,
            adNetworkParams.adRef,
            adMobConfig.mediatorObject.md
        )
        // A null mediator short-circuits to null, so the second extraction never runs.
        return bigoMediator?.let {
            ReflectionHelper.extract(
                ReflectionId.BIGO_BANNER_OBJECT,
                BannerAd::class.java,
                it,
                adMobConfig.obj.md
            )
        }
    }

    private fun loadBigoBannerDirect(): Any? {
        AdLoadTracker.reportBiddingData(adNetworkParams)
        // Bidding data has already been reported even if this returns null, because the report
        // comes first.
        ClassAvailability.isClassAvailable("sg.bigo.ads.api.BannerAd") || return null
        val adMobConfig = getBigoBannerConfig()
        return ReflectionHelper.extract(ReflectionId.BIGO_BANNER_OBJECT, BannerAd::class.java, adNetworkParams.adRef,
            adMobConfig.obj.md
        )
    }

    private fun getBigoBannerConfig() =
        AdapterManager.getDefaultInstance().getAdObject(AdSdk.BIGO_ADS, AdFormat.BANNER) as BannerMediatorConfig
}
