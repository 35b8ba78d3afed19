package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * IronSource banner extractor for an ad without bidding data: the bid payload is the first string
 * in the banner view, within the banner config's depth for the mediator, that holds the config's
 * key (a format filled with the placement id); it is then parsed as a bidding payload is.
 */
class BannerAdapterImpl(
    private val config: IronSourceBannerConfig,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?
) : BannerAdapter(adFormat) {

    override fun setAdView(adView: WeakReference<Any>) {
        val details = config.bannerDetails
        // The key is a format string filled with the placement id, so "%s_bid" with "abc" gives
        // "abc_bid". A null placement id is written as "null", and a null key stays null.
        val key = details.key?.let { String.format(it, placementId) }
        // super.setAdView runs only when a string is found. Otherwise, no view is stored for this
        // ad.
        AdMarkupExtractor.extract(
            ReflectionId.IRONSOURCE_BANNER_OBJECT,
            adView.get(),
            key,
            details.getActualMd(mediationSdk, adFormat)
        )?.value?.let { super.setAdView(WeakReference(it)) }
    }
}
