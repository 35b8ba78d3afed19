/*
 * Builds a JSON POST whose body is AdParams JSON carrying PimpData.collect() as extra data. It is
 * sent to the API base URL plus a configurable endpoint that defaults to "v1/sdkpimp". Both
 * getters recompute their value on each access.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.pimp.PimpData
import org.json.JSONObject

internal class PimpConfigRequest<T> : JsonPostRequest<T>() {

    override val body: JSONObject
        get() = AdParams(null, null)
            .buildJson(true, false, false, "json", PimpData.collect())

    override val url: String
        get() = "${GlobalParams.apiUrl()}${AHConfig.blockListHolder.getStringOrDefault("pimpEndpoint", "v1/sdkpimp")}"

}
