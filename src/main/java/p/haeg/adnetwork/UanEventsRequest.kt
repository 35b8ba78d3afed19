/*
 * Builds a JSON POST that reports ads that were not monitored. The body holds each UANData
 * serialised into an array, the previous session id read from shared preferences, and the current
 * session uuid under "pimp". Each body read then saves the current uuid as the new previous id.
 * The endpoint is configurable and defaults to "v1/sdkuan".
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.uan.UANData
import org.json.JSONArray
import org.json.JSONObject

internal class UanEventsRequest<T> (private val uanEvents: List<UANData>) : JsonPostRequest<T>() {

    override val body: JSONObject
        get() {
            val data = JSONArray()
            uanEvents.iterator().forEach { event ->
                data.put(event.serialize())
            }
            val pimpId = GlobalParams.sessionUuid
            // This is null on the first run, and it is read before the async write below, so the
            // body carries the earlier session's id.
            val lastPimpId = SharedPrefs.getInstance().getString("prev_pimp", null)
            val additionalBody = JSONObject()
            additionalBody.put("prevPimp", lastPimpId)
            additionalBody.put("notMonitoredAds", data)
            return AdParams(null, null)
                .buildJson(false, false, false, "json", additionalBody)
                .put("pimp", pimpId)
                .also {
                    // The write happens in the getter, so reading body twice in one session sends
                    // the current id as "prevPimp" the second time.
                    SharedPrefs.getInstance().putStringAsync("prev_pimp", pimpId.toString())
                }
        }

    override val url: String
        get() = "${GlobalParams.apiUrl()}${AHConfig.blockListHolder.getStringOrDefault("sdkUanEndpoint", "v1/sdkuan")}"

}
