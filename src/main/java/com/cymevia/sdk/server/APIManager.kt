/*
 * Builds request parameters for the SDK's server calls and hands them to RequestAsyncTask.
 * Parameter sets come from the supplied APIConfiguration. initSDK sends them at once, while
 * loadWaterfall first fills, timestamps and hashes them in a WaterfallParamsTask whose
 * onPostExecute starts the request. getSignalData and getWebViewParameters make no request and
 * only return encoded strings.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.EncoderUtils
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.extensions.toJsonString
import com.cymevia.sdk.utils.TestUtils
import org.json.JSONObject

class APIManager(
    private val context: Context,
    private val apiConfiguration: APIConfiguration,
    val publisherId: String,
    val token: String
) {

    private val TAG : String = APIManager::class.java.simpleName
    private val METHOD_NAME_KEY : String = "method_name"

    /**
     * Signs the request: values, not keys, are concatenated in ascending key order, then the
     * timestamp and token are appended and the text is SHA1-hashed. For {b="2", a="1"}, ts=100 and
     * token "t" the hashed text is "12100t". A null value adds the text "null".
     */
    private fun generateRequestHash(postValues: ContentValues, ts: Long, token: String): String {
        //building query parameter
        val keys: Set<String> = postValues.keySet()
        val postKeys: MutableList<String> = ArrayList(keys)
        postKeys.sort()

        //creates query string for hash
        val queryKeyValue = StringBuilder()
        for (i in postKeys.indices) {
            val key = postKeys[i]
            val value = postValues.getAsString(key)
            queryKeyValue.append(value)
        }
        queryKeyValue.append(ts)
        queryKeyValue.append(token)
        return EncoderUtils.SHA1(queryKeyValue.toString())
    }

    /**
     * Starts the request only when the URL is not plain http or TestUtils.isMultiEnv is set;
     * otherwise nothing runs and the callback is never called.
     */
    private fun startServerConnection(context: Context, serverUrl: String, type: HttpClient.RequestType, requestType: APIRequestType?, contentValues: ContentValues, numOfReconnectsOnFail: Int, resultCallback: APIResultCallback<*>?, readGDPRHeaders: Boolean) {

        if (TestUtils.isMultiEnv || !serverUrl.startsWith("http://")) {

            RequestAsyncTask(
                context,
                serverUrl,
                type,
                requestType,
                contentValues,
                numOfReconnectsOnFail,
                resultCallback,
                readGDPRHeaders
            ).execute()

        }

    }

    /**
     * Returns the signal parameters plus widget_type as JSON, Base64-encoded on one line because
     * of NO_WRAP.
     */
    fun getSignalData(widgetType: String): String {
        val postValues = apiConfiguration.getSignalData(context)
        postValues.put("widget_type", widgetType)
        return Base64.encodeToString(postValues.toJsonString(false).toByteArray(), Base64.NO_WRAP)
    }

    fun getWebViewParameters(widgetType: String): String {
        val postValues = apiConfiguration.getWebViewParameters(context)
        // Copies the values into a map for JSONObject; the entries put below replace any
        // configuration keys of the same name.
        val map: MutableMap<String, Any?> = HashMap()
        for (key in postValues.keySet()) {
            map[key] = postValues.get(key)
        }
        map["cb"] = Utils.getCacheBuster()
        map["widget_type"] = widgetType
        // In the test app, a non-empty override replaces waterfall_url.
        if (TestUtils.isTestApp) {
            val overrideWaterfallUrl = TestUtils.getOverrideWaterfallUrl(context, null)
            if (!TextUtils.isEmpty(overrideWaterfallUrl)) {
                map["waterfall_url"] = overrideWaterfallUrl
            }
        }
        return JSONObject(map).toString()
    }

    /**
     * Uses GET, one retry, and GDPR header reading so that a forced-GDPR flag from the server gets
     * stored.
     */
    fun initSDK(resultCallback: APIResultCallback<PropertiesObj>) {
        val postValues = apiConfiguration.getBasicParameters(context)
        postValues.put(METHOD_NAME_KEY, "initSDK")
        startServerConnection(
            context,
            apiConfiguration.getInitSDKUrl(context),
            HttpClient.RequestType.GET,
            APIRequestType.INIT_SDK,
            postValues,
            1,
            resultCallback,
            true
        )
    }

    fun loadWaterfall(styleId: String?, widgetType: String?, rewarded: String?, resultCallback: APIResultCallback<ContentData>?) {
        WaterfallParamsTask(
            styleId,
            widgetType,
            rewarded,
            resultCallback
        ).execute()
    }


    /**
     * Builds the waterfall parameters in doInBackground and only then starts the request from
     * onPostExecute, so the timestamp and hash exist before sending.
     */
    inner class WaterfallParamsTask(private val styleId: String?, private val widgetType: String?, private val rewarded: String?, private val resultCallback: APIResultCallback<*>?) : KPAsyncTask<ContentValues>() {
        override fun doInBackground(): ContentValues {
            val postValues = apiConfiguration.getWaterfallParameters(context)
            postValues.put(METHOD_NAME_KEY, "waterfall")
            postValues.put("style_id", styleId)
            postValues.put("widget_type", widgetType)
            postValues.put("is_rewarded", rewarded)
            // Timestamp in seconds; it is stored as ts before hashing, so it enters the hash both
            // as a sorted value and as the appended suffix.
            val currTs = System.currentTimeMillis() / 1000
            postValues.put("ts", currTs)
            postValues.put("hash", generateRequestHash(postValues, currTs, token))
            // Added after the hash, so User-Agent is not signed; HttpClient reads this key and
            // sends it as the User-Agent header.
            postValues.put("User-Agent", Utils.getDefaultUserAgent())
            return postValues
        }

        override fun onPostExecute(contentValues: ContentValues) {
            startServerConnection(
                context,
                apiConfiguration.getWaterfallUrl(context),
                HttpClient.RequestType.GET,
                APIRequestType.LOAD_WATERFALL,
                contentValues,
                1,
                resultCallback,
                true
            )
        }
    }

    companion object {
        /**
         * Response header name that HttpClient matches case-insensitively to read the forced GDPR
         * flag.
         */
        const val GDPR_APPLIES_HEADER_KEY = "kdz-force-gdpr"
    }
}
