/*
 * Extracts bidding redirect data from an ad's JSON. The adapter name comes from a base64 "hbMeta"
 * entry found in the outer JSON. The raw tag comes from a caller-supplied finder applied to the
 * inner JSON's "content" string. The result is held in tagData until clearTagData releases it.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import android.util.Base64
import org.json.JSONException
import org.json.JSONObject

class BidMetaParser {
    /**
     * Built once per instance from the enum constants whose value mentions admob and whose name
     * mentions REDIRECTION.
     */
    private val redirectTypes = CreativeType2.values().filter { it.value.contains("admob") && it.name.contains("REDIRECTION") }

    internal var tagData: ScarBiddingRedirectData? = null
        private set

    fun clearTagData() {
        tagData?.clearRawTag()
        tagData = null
    }

    @Throws(JSONException::class)
    fun parseTagData(rawJson: JSONObject, innerJson: JSONObject, tagFinderFun: (JSONObject) -> String?) {
        tagData = ScarBiddingRedirectData(
            adapterName = readAdapterName(rawJson),
            rawTag = tagFinderFun(JSONObject(innerJson.optString("content")))
        )
    }

    fun isRedirectType(unityContentType: CreativeType2): Boolean = unityContentType in redirectTypes

    // Decodes the base64 "hbMeta" entry and returns the DSP id when the ad came through header bidding
    private fun readAdapterName(outerJson: JSONObject): String = JsonUtils2.runCatchingLogged {
        (JsonUtils2.findValueByKey(outerJson, "hbMeta") as String?)?.let {
            val content = String(Base64.decode(it, Base64.DEFAULT))
            JSONObject(content).run {
                optBoolean("isHB").let { isHB ->
                    val adapterName = optString("dspid")
                    // A non-header-bidding ad or a blank dspid gives an empty name, and a missing
                    // or null result also becomes empty through the trailing elvis.
                    if (isHB && adapterName.isNotBlank()) adapterName
                    else ""
                }
            }
        }
    } ?: ""
}
