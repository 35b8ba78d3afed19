/*
 * Pulls a creative ID and the ad HTML out of an AdMob interstitial. It decodes a string handed in
 * as the ad view and reads the nested JSON under "media". When no ID is found there, it falls back
 * to regex matching over a debug dialog or a string resolved through the adapter config. The
 * adapter config is loaded at construction and reloaded by clearAdView. Once creativeId is
 * non-blank it is returned directly by getBannerMetaData. setAdView only parses while no ad HTML
 * is held, so release, which clears adHtml, lets the next setAdView parse again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.json.JSONObject

class AdMobInterstitialAd(private val mediatorSdk: AdSdk) : AdMetaDataExtractor<Any>() {
    override var creativeId: String = ""
    private var adHtml: String? = null
    private var adViewString: String? = null
    private var adConfig: AdMobInterstitialAdapter? = null

    init {
        loadInterstitialConfig()
    }

    private fun loadInterstitialConfig() {
        // The cast is non-nullable and unchecked, so construction fails if the manager returns
        // null or another type.
        adConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdMobInterstitialAdapter
    }


    override fun release() {
        this.adHtml = null
    }

    override fun getData(): Nothing? {
        return null
    }

    override fun clearAdView() {
        loadInterstitialConfig()
    }

    override fun setAdView(adView: WeakReference<Any>) {

        // Ad HTML already captured means this ad was parsed, so later views are ignored until
        // release clears it.
        if (adHtml.isNullOrBlank()) {
            adViewString = adView.get() as? String
            if (adViewString == null) return
            JsonUtils2.runCatchingLogged {
                ClassAvailability.decode(adViewString)?.let {
                    this@AdMobInterstitialAd.setDecodedData(it)
                }
            }
        }
    }

    private fun setDecodedData(decodedData: String) {
        val decodedJsonObj = JSONObject(decodedData)

        val mediaOjb = decodedJsonObj.optJSONObject("media")

        // A missing or null creativeId key leaves an empty string, which triggers the debug-dialog
        // fallback below.
        creativeId = JsonUtils2.findValueByKey<Any>(mediaOjb, "creativeId") as String? ?: ""

        // The "content" value is itself a JSON string, so it is parsed a second time to reach
        // "ad_html" and "debug_dialog".
        JsonUtils2.findValueByKey<Any>(mediaOjb, "content")?.let {
            val offersJsonObj = JSONObject(it as String)
            adHtml = JsonUtils2.findValueByKey<Any>(offersJsonObj, "ad_html") as String?

            if (creativeId.isBlank()) {
                (JsonUtils2.findValueByKey<Any>(offersJsonObj, "debug_dialog") as String?)?.let { debugDialog ->
                    adConfig?.configList?.forEach { detail ->
                        creativeId = extractValueByRegex(debugDialog, detail.reg) ?: ""
                        // This return leaves setDecodedData at the first config entry whose regex
                        // yields a non-blank value; if none does, creativeId ends as the last
                        // entry's result or "".
                        if (creativeId.isNotBlank()) return
                    }
                }
            }
        }
    }

    override val extractorName: String get() = creativeId

    override val refType: AdDataType
        get() = AdDataType.MRAID

    override val platform: CreativeType3
        get() = CreativeType3.HTML

    override val adSlot: String?
        get() = adHtml

    /**
     * A non-blank creativeId is returned as is; otherwise the config resolves a string and the
     * current config's regex extracts the ID, and a failed extraction stores "".
     */
    override fun getBannerMetaData(objectToSearchIn: Any?): String {
        if (creativeId.isNotBlank())
            return creativeId

        adConfig?.resolveCid(objectToSearchIn, mediatorSdk, AdFormat.INTERSTITIAL)
            ?.let { creativeIdString ->
                creativeId = extractValueByRegex(creativeIdString, adConfig?.currentConfig?.reg) ?: ""
            }
        return creativeId
    }

    /**
     * Returns the part after the first "=" of the whole match, e.g. a match "cid=123" yields
     * "123"; a null pattern gives null.
     */
    private fun extractValueByRegex(from: String, reg: String?): String? {
        if (reg == null) return null
        val regex = Pattern.compile(reg)

        // Up to 11 attempts; the first successful match decides the result
        (0..10).forEach { _ ->
            if (regex.matcher(from).find()) {
                val matcher = regex.matcher(from)
                if (matcher.find()) {
                    matcher.group(0)?.let { match ->
                        // Second "="-separated part of the match, trailing empty parts dropped
                        return Regex("=").split(match, 0).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    }
                }
                // Reached only when the second matcher fails to find what the first one found,
                // which gives null.
                return null
            }
        }
        return null
    }
}
