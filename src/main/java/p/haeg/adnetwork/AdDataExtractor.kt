package p.haeg.adnetwork

import org.json.JSONException
import org.json.JSONObject

/**
 * Turns a loaded native ad into the JSON the engine checks: from the ad alone, or from the ad with
 * the holder that tracks its view.
 */
interface AdDataExtractor {
    /**
     * May throw while building the JSON. Returns null when the ad yields none.
     */
    @Throws(JSONException::class)
    fun extractAdViewData(ad: Any): JSONObject?

    fun extractAdData(ad: Any, holder: AdViewHolder<*>?): JSONObject?
}
