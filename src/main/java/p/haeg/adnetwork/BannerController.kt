package p.haeg.adnetwork

import android.webkit.WebView
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Reads a Fyber ad of any format: its ad spot, the string holding the creative id, the VAST or HTML
 * tag and the response, each found in the ad object by reflection with its section of the Fyber
 * config. Found values stay until the next ad finds new ones or the controller is cleared.
 */
class BannerController(
    private val config: AdNetworkConfig3?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    val spotId: String?,
    private val ids: FyberReflectionIds
) : AdMetaDataExtractor<Any?>() {

    /**
     * Both references are weak, so the controller never keeps the ad or its view alive.
     */
    private var adRef: WeakReference<Any?>? = null
    private var adViewRef: WeakReference<Any?>? = null
    var adSpot: InneractiveAdSpot? = null
        private set
    private var cid: String? = null
    private var vastTag: String? = null
    private var htmlTag: String? = null
    private var response: String? = null

    /** Keeps the mediator's ad and reads it at once, so isVastRequired answers for it. */
    fun setAdRef(ref: WeakReference<Any?>) {
        adRef = ref
        fetchData(ref)
    }

    /** Reads the ad; a value not found keeps the one read before. */
    fun fetchData(ref: WeakReference<Any?>) {
        // When the ad is gone or there is no config, nothing changes.
        val ad = ref.get() ?: return
        val cfg = config ?: return
        // If no ad spot is found, the one read before is kept.
        adSpot = ReflectionHelper.extract(ids.inneractiveAdSpotManager, InneractiveAdSpot::class.java, ad, md(cfg.mapH)) ?: adSpot
        // The other values are read from the ad spot when there is one, else from the ad itself.
        val root: Any = adSpot ?: ad
        cid = find(ids.cid, root, cfg.cid) ?: cid
        // The plain VAST tag is tried first. The escaped one is read only when the plain one is
        // not found.
        vastTag = (find(ids.vastTag, root, cfg.tagVast) ?: find(ids.vastEscapedTag, root, cfg.tagVastEs)) ?: vastTag
        htmlTag = find(ids.htmlViewTag, root, cfg.tagHtmlView) ?: htmlTag
        response = find(ids.tnsResponse, root, cfg.resId) ?: response
    }

    override fun setAdView(adView: WeakReference<Any?>) {
        // The view is read as well. Values found in it replace those read from the mediator's ad,
        // and values not found stay.
        adViewRef = adView
        fetchData(adView)
    }

    override fun clearAdView() {
        // Only the view is dropped. The values read stay until release.
        adViewRef?.clear()
        adViewRef = null
    }

    /** Whether the controller found the Fyber ad spot in the ad, so it can read this ad. */
    fun isSupported(): Boolean = adSpot != null

    /**
     * An empty tag counts as no tag.
     */
    fun isVastRequired(): Boolean = !vastTag.isNullOrEmpty()

    /** The string found under the cid key. */
    override val creativeId: String?
        get() = cid

    /** The creative id parsed from that string with the cid pattern (the text after its "="). */
    val adCreativeId: String?
        get() {
            val raw = cid ?: return null
            val reg = config?.cid?.reg
            // With no pattern, the raw string is the creative id.
            if (reg.isNullOrEmpty()) return raw
            return try {
                // For example, a match "cid=123" gives "123". A match with no "=" gives null, and
                // an invalid pattern is logged and gives null.
                Regex(reg).find(raw)?.value?.split("=")?.getOrNull(1)
            } catch (e: Exception) {
                ErrorLogger.log(e)
                null
            }
        }

    val requestId: String?
        get() = response

    /** The ad the controller reads: the view handed in, else the mediator's ad. */
    val ad: Any?
        get() = adViewRef?.get() ?: adRef?.get()

    val webView: WebView?
        get() {
            // The web view is searched from the view first, then the ad spot, then the mediator's
            // ad.
            val from = adViewRef?.get() ?: adSpot ?: adRef?.get()
            // The depth is 0 when the config has no web view section.
            return ReflectionHelper.extract(ReflectionId.UNCACHEABLE, WebView::class.java, from, config?.wv?.let { md(it) } ?: 0)
        }

    fun getAdSpotKey(): String = extractorName

    fun getPlacementKey(): String = extractorName

    override val extractorName: String
        get() = adCreativeId.orEmpty()

    override val platform: CreativeType3
        get() = when {
            // VAST is checked before HTML, so an ad with both counts as video.
            !vastTag.isNullOrEmpty() -> CreativeType3.VIDEO
            !htmlTag.isNullOrEmpty() -> CreativeType3.HTML
            else -> CreativeType3.UNKNOWN
        }

    /**
     * This follows the same order: the VAST tag wins over the HTML tag.
     */
    override fun getData(): Any? = vastTag ?: htmlTag

    /**
     * Only the values read are cleared. clear also drops the view, and destroy also drops the
     * mediator's ad.
     */
    override fun release() {
        adSpot = null
        cid = null
        vastTag = null
        htmlTag = null
        response = null
    }

    fun clear() {
        clearAdView()
        release()
    }

    fun destroy() {
        clear()
        adRef?.clear()
        adRef = null
    }

    /**
     * This is the section's depth for this mediator and format.
     */
    private fun md(details: RefGenericConfigAdNetworksDetails): Int = details.getActualMd(mediationSdk, adFormat)

    /**
     * A section missing from the config gives null.
     */
    private fun find(id: ReflectionId, from: Any, details: RefGenericConfigAdNetworksDetails?): String? =
        details?.let { AdMarkupExtractor.extract(id, from, it.key, md(it))?.value }
}
