/*
 * Builds the POST request that uploads one LTV session and the ads shown in it. body and url are
 * computed getters, so each read serializes the current metaData and ads again and reads the
 * config path again.
 */
package com.mibefen.sdk.network.endpoints

import com.google.gson.Gson
import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.adnetwork.AHConfig
import p.haeg.adnetwork.AdParams
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.JsonPostRequest

/** Posts the last session's LTV data: the session (LtvMetaData) and the ads shown in it. */
internal class LtvEndpoint(private val metaData: LtvMetaData, private val ads: List<LtvAd>) : JsonPostRequest<Any>() {

    override val body: JSONObject
        get() {
            val gson = Gson()
            val data = JSONObject()
            // Gson yields JSON text. Wrapping it in JSONObject and JSONArray nests the session and
            // ads as real JSON values, not as quoted strings.
            data.put("session", JSONObject(gson.toJson(metaData)))
            data.put("ads", JSONArray(gson.toJson(ads)))
            return AdParams(null, null).buildJson(false, false, false, "json", data)
        }

    /**
     * The path comes from the config key "ltvEndpoint", or v1/sdkltv when that key is absent, and
     * is appended to the API base as it is.
     */
    override val url: String
        get() = "${GlobalParams.apiUrl()}${AHConfig.blockListHolder.getStringOrDefault("ltvEndpoint", "v1/sdkltv")}"
}
