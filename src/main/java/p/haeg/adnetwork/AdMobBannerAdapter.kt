/*
 * Pulls ad metadata out of an AdMob banner view through reflection. setAdView first tries to read
 * a JSON payload from the view using the config's generic details. If it finds one, the data type
 * becomes JSON and a matched value is taken from a cid that the config resolves. If it does not,
 * extractJsonValue reads an ad slot string from one of two JSON reflection paths. The config is
 * fetched from AdapterManager at construction and again on clearAdView, and release resets the
 * per-ad state but keeps the config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class AdMobBannerAdapter(private val mediatorSdk: AdSdk) : AdMetaDataExtractor<Any>() {
    private var jsonData: JSONObject? = null

    private var adMobConfig: AdMobBannerAdapter2? = null

    private var extractedValue: String? = null

    private val processing = AtomicBoolean(false)

    /**
     * Starts as MRAID and switches to JSON only when the generic extraction finds data; refType
     * reports this value, and release sets it back.
     */
    private var dataType = AdDataType.MRAID

    private var matchedValue: String = ""

    init {
        loadAdMobConfig()
    }


    override fun setAdView(adViewWeakRef: WeakReference<Any>) {
        // Skips the call when the view is gone or when an earlier call already produced JSON data
        // or an ad slot, so repeated calls for one ad do nothing until release.
        if (adViewWeakRef.get() == null || jsonData != null || extractedValue != null) return

        val jsonConfig = adMobConfig?.genericDetails
        jsonConfig?.let {
            val jsonData = AdDataExtractor2.extractJson(
                ReflectionId.ADMOB_BANNER_DATA_JSON,
                adViewWeakRef.get(),
                it.me,
                it.keys,
                it.md
            )
            if (jsonData != null) {
                dataType = AdDataType.JSON
                this.jsonData = jsonData
                extractMatchedValue(adViewWeakRef.get())
            }
        }
        // Runs only when the generic path found no data or had no config, so the JSON payload and
        // the ad slot come from alternative sources.
        if (dataType == AdDataType.MRAID) {
            extractJsonValue(adViewWeakRef.get())
        }
    }


    override fun clearAdView() {
        loadAdMobConfig()
    }

    fun extractMatchedValue(objectToSearchIn: Any?) {
        // Once a non-empty value is matched, later calls keep it until release clears it.
        if (matchedValue.isNotEmpty()) return
        adMobConfig?.let { config ->
            config.resolveCid(
                objectToSearchIn,
                mediatorSdk,
                AdFormat.BANNER
            )?.let { cid ->
                matchedValue = extractRegexValue(cid) ?: ""
            }
        }
    }

    fun extractJsonValue(data: Any?) {
        if (!processing.get()) {
            processing.set(true)
            adMobConfig?.jsonConfig?.let {
                data ?: return // Return early if `data` is null
                // The second reflection id is tried only when the first gives null, and an empty
                // string at the configured key is stored as null.
                val config = AdDataExtractor2.extractJson(
                    ReflectionId.ADMOB_BANNER_JSON,
                    data,
                    it.me,
                    it.keys,
                    it.getActualMd(mediatorSdk, AdFormat.BANNER)
                ) ?: AdDataExtractor2.extractJson(
                    ReflectionId.ADMOB_BANNER_JSON_2,
                    data,
                    it.me,
                    it.keys,
                    it.getActualMd(mediatorSdk, AdFormat.BANNER)
                )
                extractedValue = config?.optString(it.value)?.takeIf { it.isNotEmpty() }
            }
            processing.set(false)
        }
    }

    override val extractorName: String
        get() = matchedValue

    override val metaDataSource: NativeAdType
        get() = NativeAdType.NATIVE_BANNER_AD

    override val refType: AdDataType
        get() = dataType

    fun loadAdMobConfig() {
        adMobConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerAdapter2
    }

    override val adSlot: String?
        get() = extractedValue

    override fun release() {
        // Clears every per-ad field but leaves adMobConfig alone, so the next setAdView starts
        // fresh with the same config.
        extractedValue = null
        processing.set(false)
        jsonData = null
        dataType = AdDataType.MRAID
        matchedValue = ""
    }

    override fun getData(): JSONObject? {
        return jsonData
    }

    fun extractRegexValue(from: String): String? {
        // Takes the whole regex match and keeps the part after the first '='. For example, the
        // match "id=123" splits into ["id", "123"] and gives "123", "a=b=c" gives "b", and a match
        // with no '=' gives null. The reg!! call throws if the pattern is null.
        adMobConfig?.currentConfig?.let { adUnitRegexConfig ->
            return Regex(adUnitRegexConfig.reg!!).find(from)?.groupValues?.get(0)
                ?.split("=")?.dropLastWhile { it.isEmpty() }?.getOrNull(1)
        }
        return null
    }
}
