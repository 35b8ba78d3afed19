/*
 * Holds the parsed state of one ad response for a mediated network and reads Prebid data out of
 * SDK objects by reflection. On construction it fetches its config from AdapterManager for the
 * mediator's sdk and format. The md values in that config feed every reflective lookup.
 * parseAdMarkup sorts raw markup into the VAST, JSON or MRAID fields, getData exposes the JSON,
 * and clearAdView resets everything.
 */
package p.haeg.adnetwork

import android.os.Bundle
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import java.lang.ref.WeakReference

abstract class AdNetworkAdapter(internal val adNetworkParams: AdNetworkParams) : AdViewHolder<Any> {

    /**
     * Set by initPrebidConfig during construction; its pData and pUuid entries supply the md
     * argument to each reflective lookup below, and a null config passes a null md.
     */
    var prebidConfig: AdNetworkConfig2? = null

    var mraidHtml: String? = null
    var vastXml: String? = null
    var jsonData: JSONObject? = null
    var mediatorExtraData: HeaderBiddingProperties? = null

    var adId: String = ""
    var creativeId: String = ""
    var responseType: AdDataType = AdDataType.UNKNOWN
    var adContentType: CreativeType3 = CreativeType3.UNKNOWN

    init {
        initPrebidConfig()
    }

    override fun getData(): JSONObject? = jsonData

    /** Drops the parsed response, so the next ad view is parsed afresh. */
    override fun clearAdView() {
        mraidHtml = null
        vastXml = null
        jsonData = null
        mediatorExtraData = null
        adId = ""
        creativeId = ""
        responseType = AdDataType.UNKNOWN
        adContentType = CreativeType3.UNKNOWN
    }

    open fun isJson(): Boolean {
        return responseType == AdDataType.JSON
    }

    open fun isVast(): Boolean {
        return responseType == AdDataType.VAST
    }

    /**
     * The adapter store must hold an AdConfigBase for the mediator's sdk and format; a missing or
     * differently typed object makes the hard cast throw, so the constructor fails.
     */
    fun initPrebidConfig() {
        prebidConfig = (AdapterManager.getDefaultInstance().getAdObject(
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.format
        ) as AdConfigBase).getConfigOwnerStore()
    }

    /**
     * Returns null when the referent has been collected or nothing is extracted; otherwise it
     * returns the extracted BaseNetworkTask's responseString.
     */
    fun extractPrebidUrl(adView: WeakReference<out Any?>): String? {
        return ReflectionHelper.extract(
            ReflectionId.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            prebidConfig?.getPDataConfig()?.md
        )?.responseString
    }

    fun parseAdMarkup(data: String?) {
        // A malformed JSON body throws here; the response is then marked UNKNOWN and jsonData
        // cleared, so isJson() reports false.
        try {
            if (data != null) {
                // Classification looks only at the first characters. "<?xml version=..." becomes
                // VAST/VIDEO and "{"id":1}" becomes JSON/NORMAL. Anything else, including " {"
                // with a leading space or an empty string, becomes MRAID/HTML. Null data changes
                // nothing.
                when {
                    //we are checking first if the xml is a vast
                    data.startsWith("<?xml") -> {
                        responseType = AdDataType.VAST
                        vastXml = data
                        adContentType = CreativeType3.VIDEO
                    }

                    //then json and if isn't, we are setting it as MRAID
                    data.startsWith("{") -> {
                        responseType = AdDataType.JSON
                        jsonData = JSONObject(data)
                        adContentType = CreativeType3.NORMAL
                    }

                    else -> {
                        responseType = AdDataType.MRAID
                        mraidHtml = data
                        adContentType = CreativeType3.HTML
                    }
                }
            }
        } catch (e: Exception) {
            responseType = AdDataType.UNKNOWN
            jsonData = null
            adContentType = CreativeType3.UNKNOWN
        }
    }

    fun getPrebidBundleString(
        prebidData: Any,
        key: String,
    ): String? {
        return ReflectionHelper.extract(
            ReflectionId.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData, prebidConfig?.getPUuidConfig()?.md
        )?.getString(key)
    }

    /**
     * Returns the first key of the map found under key, if that key is a String: a map {"abc" to
     * x} gives "abc", while an empty map, a non-map value or a non-String key gives null.
     */
    fun getUncacheableString(
        prebidData: Any,
        key: String,
    ): String? {
        return ReflectionHelper.findByKey(
            ReflectionId.UNCACHEABLE,
            prebidData,
            key, prebidConfig?.getPUuidConfig()?.md
        )?.value
            ?.let { it as? Map<*, *> }?.toList()?.firstOrNull()?.first as? String
    }
}
