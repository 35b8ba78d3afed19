package p.haeg.adnetwork

import com.google.gson.ExclusionStrategy
import com.google.gson.GsonBuilder
import org.json.JSONObject

/** A Mintegral campaign as JSON: its fields serialised by Gson, less those the strategy skips. */
object CampaignJsonConverter {
    /**
     * A new Gson is built on each call with that call's exclusion strategy.
     */
    @JvmStatic
    fun toJson(campaign: Any, filter: ExclusionStrategy): JSONObject =
        JSONObject(GsonBuilder().setExclusionStrategies(filter).create().toJson(campaign))
}
