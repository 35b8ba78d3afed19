/*
 * Builds the POST request that uploads a list of AbNormalAd records as JSON. body and url are
 * computed getters, so every read serializes the current list and reads the config again.
 */
package com.mibefen.sdk.network.endpoints

import com.google.gson.Gson
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.adnetwork.AHConfig
import p.haeg.adnetwork.AdParams
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.JsonPostRequest

/** Posts one batch of abnormal ads from earlier sessions. */
internal class AbnormalAdEndpoint(private val ads: List<AbNormalAd>) : JsonPostRequest<Any>() {

    /**
     * Gson turns the list into JSON array text, which org.json parses back so it can sit as an
     * array under "ads" in the object given to AdParams.buildJson.
     */
    override val body: JSONObject
        get() = AdParams(null, null).buildJson(false, false, false, "json",
            JSONObject().put("ads", JSONArray(Gson().toJson(ads))))

    /**
     * The path comes from the config holder under "abnormalEndpoint", or v1/sdkabnormal when that
     * key is absent, and is appended to the API base with no separator added.
     */
    override val url: String
        get() = "${GlobalParams.apiUrl()}${AHConfig.blockListHolder.getStringOrDefault("abnormalEndpoint", "v1/sdkabnormal")}"
}
