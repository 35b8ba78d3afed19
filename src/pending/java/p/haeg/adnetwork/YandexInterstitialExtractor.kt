package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.interstitial.InterstitialAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialExtractor(
    val config: InterstitialAdditionalDataConfig?,
) : AdMetaDataExtractor<Any>() {

    private var adData: JSONObject? = null
    override var adId: String? = ""

    override val metaDataSource: NativeAdType
        get() = NativeAdType.INTERSTITIAL_AD_JSON

    override fun setAdView(adView: WeakReference<Any>) {
        // Parses only once per ad; release() clears adData so the next setAdView parses again.
        if (adData == null && ClassAvailability.isClassAvailable("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            (adView.get() as? InterstitialAd)?.let { ad ->
                config?.data?.let { dataDetails ->
                    AdMarkupExtractor.extract(
                        ReflectionId.YANDEX_INTERSTITIAL_DATA,
                        ad,
                        dataDetails.key,
                        dataDetails.md,
                    ).let {
                        it?.value?.let {
                            // Nothing is parsed when reflection finds no value, and adData stays
                            // null.
                            parseJsonResponse(it, dataDetails)
                        }
                    }
                }
            }
        }
    }

    override val platform: CreativeType3 get() {
        return CreativeType3.NORMAL
    }

    override val extractorName: String get() {
        return adId.orEmpty()
    }

    override fun getData(): JSONObject? {
        return adData
    }

    override fun release() {
        adData = null
    }

    private fun parseJsonResponse(data: String, dataCfg: RefStringConfigAdNetworksDetails) {
        try {
            // Set before parsing, so a malformed response still leaves an empty object and stops
            // later retries.
            adData = JSONObject()
            val jsonObject = JSONObject(data)

            val nativeAdJson = jsonObject.optJSONObject(dataCfg.reg)
            val adJsonObject = nativeAdJson?.optJSONArray(dataCfg.key)
                ?.optJSONObject(dataCfg.ml.toInt())
            adId = adJsonObject?.optString("id") ?: ""

            val additionalKey = config?.additionalData?.key
            val additionalReg = config?.additionalData?.reg
            // rawCidRawData holds two names joined by ":"; a value with no ":" throws here and is
            // caught below with a log.
            val (additionalRG, additionalMG) = config?.additionalData?.rawCidRawData?.split(
                ":"
            )?.let { it[0] to it[1] } ?: ("" to "")

            config?.contentData?.let { contentData ->
                val (cRG, cMG) = contentData.rawCidRawData?.split(":")
                    ?.let { it[0] to it[1] } ?: ("" to "")
                val additionalCgArray = adJsonObject?.optJSONArray(
                    dataCfg.rawCidRawData
                )

                if (additionalCgArray != null) {
                    for (index in 0 until additionalCgArray.length()) {
                        additionalCgArray.optJSONObject(index)?.let { jsonObject ->
                            when (jsonObject.optString(cRG)) {
                                contentData.key -> {
                                    adData?.put(
                                        contentData.key,
                                        jsonObject.getString(cMG)
                                    )
                                }

                                contentData.reg -> {
                                    adData?.put(
                                        "description",
                                        jsonObject.getString(cMG)
                                    )
                                }

                                additionalRG -> {
                                    val mgValue =
                                        jsonObject.optJSONObject(cMG)
                                    val additionalMGValue =
                                        mgValue?.optJSONObject(additionalMG)
                                    adData?.put("image", additionalMGValue?.optString(additionalKey))
                                }
                            }
                        }
                    }
                }
            }
            val landingPageRG = adJsonObject?.optJSONObject(additionalReg)
            // A JSON null value is dropped by put, so a missing landing page leaves no key.
            adData?.put("landing_page", landingPageRG?.optString(additionalKey))
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun clearAdView() {
    }
}
