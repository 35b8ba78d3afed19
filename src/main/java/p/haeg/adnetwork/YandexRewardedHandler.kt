/*
 * Pulls ad markup from a Yandex rewarded ad by reflection and keeps either decoded VAST or the
 * whole JSON response. setAdView extracts a raw string with the configured keys and hands it to
 * parseResponse. parseResponse follows a config-defined path into the JSON, records the ad id and
 * decodes Base64 VAST from the matching entry. getData and metaDataSource then report whichever
 * form was kept.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.rewarded.RewardedAd
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets

class YandexRewardedHandler(private val config: RewardedAdConfig2?) :
    AdMetaDataExtractor<Any>() {

    private var vastData: String? = null
    private var jsonResponse: JSONObject? = null
    override var adId: String? = ""
    private var format = AdDataType.VAST

    override fun setAdView(adView: WeakReference<Any>) {
        // Once VAST is decoded, later calls skip the extraction.
        if (!vastData.isNullOrBlank()) return

        if (!ClassAvailability.isAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return

        val yandexAd = adView.get() as? RewardedAd ?: return
        val cfg = config?.getDataDetails() ?: return

        val reflectionResult =
            AdMarkupExtractor.extract(ReflectionId.YANDEX_REWARDED_DATA, yandexAd, cfg.key, cfg.md)
        reflectionResult?.value?.let { parseResponse(it, cfg) }
    }

    override val platform: CreativeType3 get() = CreativeType3.VIDEO

    override val extractorName: String get() = adId.orEmpty()

    override val metaDataSource: NativeAdType get() = if (isJson()) NativeAdType.REWARDED_AD_JSON else NativeAdType.REWARDED_AD_VAST

    override fun getData(): Any? = if (format == AdDataType.JSON) jsonResponse else vastData

    override fun clearAdView() {}

    override fun release() {
        vastData = null
    }

    fun isJson() = (format == AdDataType.JSON)

    fun parseResponse(
        data: String,
        cfg: RefStringConfigAdNetworksDetails
    ) {
        try {
            val internalConfig = config?.getInternalDataDetails() ?: return

            // Each internal config string is split on a colon into two parts, and a missing string
            // gives two empty parts. A string with no colon makes the destructuring throw, and the
            // outer catch logs it.
            val (rid, ridKey) = internalConfig.reg?.split(":") ?: listOf("", "")
            val (rid2, ridKey2) = internalConfig.rawCidRawData?.split(":") ?: listOf("", "")

            val dataJson = JSONObject(data)
            // Any missing step along this path yields null, which leaves adId empty and skips the
            // entry scan.
            val jsonData = dataJson
                .optJSONObject(cfg.reg)
                ?.optJSONArray(cfg.key)
                ?.optJSONObject(cfg.ml)

            adId = jsonData?.optString("id").orEmpty()

            val rawAds = jsonData?.optJSONArray(cfg.rawCidRawData)

            // When the raw ad array is absent, format stays VAST and getData returns null.
            rawAds?.let {
                for (i in 0 until it.length()) {
                    try {
                        val node = it.optJSONObject(i)
                        // An entry matches when its field named by the first part of the second
                        // pair equals the first part of the first pair.
                        if (node != null && node.optString(rid2) == rid) {
                            val encodedVast = node.optJSONObject(ridKey2)
                                ?.optJSONObject(ridKey)
                                ?.optString(internalConfig.key)
                            if (encodedVast.isNullOrBlank()) {
                                node.optJSONObject(ridKey2)
                                    ?.optJSONObject(ridKey)
                                    ?.optString(internalConfig.key)
                            }
                            // Failures here are caught per entry and logged, so one bad entry does
                            // not stop the loop, and a later match overwrites earlier VAST.
                            vastData = String(
                                Base64.decode(encodedVast, Base64.DEFAULT),
                                StandardCharsets.UTF_8
                            )
                            continue
                        }
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                    }
                }
                // without decoded VAST the whole response is kept as JSON
                if (vastData == null) {
                    format = AdDataType.JSON
                    jsonResponse = dataJson
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
