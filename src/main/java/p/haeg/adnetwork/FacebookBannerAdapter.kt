/*
 * Picks the object that stands for a Facebook banner, depending on the mediator that loaded it.
 * For MAX it tries to pull a Facebook AdView out of the ad reference by reflection, then a
 * NativeAd. For AdMob and GAM it pulls the AdView at a configured depth. For any other mediator it
 * returns the ad reference itself. Reflection depths come from the banner config held by the
 * AdapterManager default instance, and loadMaxView writes isBlocked and adObject on the shared
 * params, which loadFacebookView then reads.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.AdView
import com.facebook.ads.NativeAd

class FacebookBannerAdapter(override val params: AdNetworkParams) : AdSessionBase() {

    override fun createCallback() = AdapterFactory3().createAdapter(params)
    /**
     * Every SDK other than MAX, ADMOB and GAM falls to the else branch and gets the raw adRef back
     * unchanged.
     */
    override fun createAdView() = when (params.mediatorExtraData.adSdk) {
        AdSdk.MAX -> {
            loadMaxView()
        }

        AdSdk.ADMOB, AdSdk.GAM -> {
            loadAdMobView()
        }

        else -> {
            params.adRef
        }
    }
    override fun createSession(): Nothing? = null

    /**
     * Returns the AdView only when no WebView is found inside it, so a view hosting a WebView
     * gives null and the caller moves on; the depth falls back to 2 when fnoConfig.md is null.
     */
    private fun loadFacebookView(): AdView? = runCatchingLogged {
        if (!params.isBlocked && ClassAvailability.isAvailable("com.facebook.ads.AdView")) {
            ReflectionHelper.extract(
                ReflectionId.FACEBOOK_NATIVE_OBJECT,
                AdView::class.java,
                params.adRef,
                fetchFacebookBannerConfig().fnoConfig.md ?: 2,
            )?.let {
                if (WebUtils.findWebView(it) == null) {
                    return@runCatchingLogged it
                }
            }
        }
        return@runCatchingLogged null
    }

    /**
     * Unlike loadFacebookView, this neither checks isBlocked nor looks for a WebView, and it
     * yields null when the AdView class is absent.
     */
    private fun loadAdMobView() = runCatchingLogged {
        if (ClassAvailability.isAvailable("com.facebook.ads.AdView")) {
            ReflectionHelper.extract(
                ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW,
                AdView::class.java,
                params.adRef,
                fetchFacebookBannerConfig().fullViewConfig.md
            )
        }
    }

    /**
     * Resolves the Facebook AdView behind a MAX banner, or the NativeAd when the params are blocked.
     */
    private fun loadMaxView() = runCatchingLogged {
        params.adObject = MaxAdHelper.isNativeAd(params.adRef)

        // Setting isBlocked after a hit makes the next call skip loadFacebookView, since it
        // requires !isBlocked. A second call therefore goes straight to the NativeAd extraction
        // below.
        loadFacebookView()?.let {
            params.isBlocked = true
            return@runCatchingLogged it
        }

        if (params.isBlocked && ClassAvailability.isAvailable("com.facebook.ads.NativeAd")) {
            return@runCatchingLogged ReflectionHelper.extract(
                ReflectionId.FACEBOOK_NATIVE_OBJECT,
                NativeAd::class.java,
                params.adRef,
                fetchFacebookBannerConfig().fnoConfig.md ?: 2,
            )
        }
        // Reached when neither an AdView nor a NativeAd was extracted, so callers always get at
        // least the original ad reference.
        return@runCatchingLogged params.adRef
    }

    /**
     * The cast throws ClassCastException if the object registered for FACEBOOK/BANNER is not a
     * BannerConfig3.
     */
    private fun fetchFacebookBannerConfig(): BannerConfig3 {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.FACEBOOK, AdFormat.BANNER) as BannerConfig3
    }
}
