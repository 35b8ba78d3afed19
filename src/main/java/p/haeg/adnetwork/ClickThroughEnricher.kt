package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Enriches GAM native ad content: rewrites click URLs that do not match the configured
 * pattern and inserts a click-through into the VAST (Video Ad Serving Template) content of video ads.
 *
 * @param coroutineDispatcher The dispatcher used for executing coroutines.
 */
internal class ClickThroughEnricher @JvmOverloads constructor(
    coroutineDispatcher: CoroutineDispatcher = N_2.a()
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

    /**
     * GAM native configuration, used to pick the preferred click type.
     */
    var gamNativeConfig: GamNativeConfig =
        AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.NATIVE) as GamNativeConfig

    /**
     * insertClickThrough runs before rewriteClickUrls, so the URL placed into the VAST XML is the
     * one chosen before any click URL is rewritten.
     */
    override fun enrich(params: AdParams, dataEnricherCallback: EnrichedParamsListener) {
        enrich(params, dataEnricherCallback, MarkupType.CONTENT to {
            insertClickThrough(params.content)
            rewriteClickUrls(params.content)
        })
    }

    fun rewriteClickUrls(content: JSONObject?): JSONObject? {
        return try {
            if (content == null) {
                return null
            }
            // Without a configured pattern the content is returned unchanged.
            AdapterManager.getDefaultInstance().splPattern?.let { pattern ->
                val positiveRegex = pattern.toRegex()

                // Missing tracking or click_actions objects leave the content as it is rather than
                // throwing.
                content.optJSONObject("tracking_urls_and_actions")?.optJSONArray("click_actions")
                    ?.let { clickActionsArray ->
                        val totalClickActions = clickActionsArray.length()

                        for (index in 0 until totalClickActions) {
                            val eachClickAction = clickActionsArray.getJSONObject(index)
                            val clickAction = eachClickAction.optString("url")
                            // URLs that do not match the pattern are replaced by a Play Store URL
                            // built from the entry's app_package_id; an absent package id gives an
                            // empty string.
                            if (!positiveRegex.containsMatchIn(clickAction)) {
                                val clickActionUpdated = AppUtils.getPlayStoreUrl(
                                    eachClickAction.optString("app_package_id")
                                )
                                eachClickAction.put("url", clickActionUpdated)
                            }
                        }
                    }
            }
            content
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            content
        }
    }


    /**
     * Inserts a click-through action into the given VAST (Video Ad Serving Template) content.
     *
     * This function examines the provided VAST content for the presence of click actions and,
     * if available and appropriate, inserts a click-through action based on predefined criteria.
     *
     * @param jsonData The JSON data containing the VAST content.
     */
    fun insertClickThrough(jsonData: JSONObject?): JSONObject? {
        if (jsonData == null) {
            return null
        }
        try {
            // Check if the VAST data has the necessary structures for insertion.
            if (jsonData.has("video") && jsonData.has("tracking_urls_and_actions")) {
                if (jsonData.getJSONObject("tracking_urls_and_actions").has("click_actions")) {

                    // Extract the click actions from the VAST data.
                    val clickActions =
                        jsonData.getJSONObject("tracking_urls_and_actions")
                            .getJSONArray("click_actions")

                    // If there are no click actions, return early.
                    if (clickActions.length() < 1) return jsonData

                    var clickAction = JSONObject()
                    var playStoreUrl: String? = ""

                    // Iterate over the click actions to find the desired click action.
                    for (i in 0 until clickActions.length()) {
                        // clickAction always ends as the last entry visited: the matching entry
                        // when the loop breaks, otherwise the last element even if it lacks a url.
                        clickAction = clickActions.getJSONObject(i)
                        if (clickAction.has("url")) {
                            try {
                                val clickType = clickAction.optInt("type", 0)
                                // Match based on predefined criteria (this case is based on GAM native click type).
                                if (clickType == gamNativeConfig.clickType) {
                                    playStoreUrl = clickAction.optString("url")
                                    break
                                } else playStoreUrl = clickAction.optString("url")
                            } catch (e: JSONException) {
                                ErrorLogger.logError(e)
                                return jsonData
                            }
                        }
                    }

                    // If no valid play store URL is found, return early.
                    if (TextUtils.isEmpty(playStoreUrl))
                        // When no entry carries a usable url, neither click_actions nor the VAST
                        // XML is changed.
                        return jsonData

                    // Update the VAST data structure to include the new click action.
                    val trackingUrlAndActions = jsonData.getJSONObject("tracking_urls_and_actions")
                    // click_actions is replaced by a one-element array holding only the chosen
                    // action; the other actions are dropped.
                    val clickActionsArray = JSONArray()
                    clickActionsArray.put(clickAction)
                    trackingUrlAndActions.put("click_actions", clickActionsArray)

                    // Insert the click-through action into the VAST XML.
                    val videoData: JSONObject = jsonData.getJSONObject("video")
                    if (videoData.has("vast_xml")) {
                        val vastData: String = videoData.getString("vast_xml")
                        // An existing ClickThrough is kept; click_actions has still been reduced
                        // to one entry above.
                        if (vastData.contains("<ClickThrough"))
                            return jsonData
                        else if (vastData.contains("<VideoClicks>")) {
                            // The XML is split on the closing VideoClicks tag and the new
                            // ClickThrough goes just before the first one; text after a second
                            // occurrence is dropped, since only parts 0 and 1 are joined back.
                            val parsedVast: List<String> = vastData.split("</VideoClicks>")
                            if (parsedVast.size < 2) return jsonData
                            val updatedVastBuilder = StringBuilder()
                            updatedVastBuilder.append(parsedVast[0])
                                .append("<ClickThrough>")
                                .append("<![CDATA[")
                                .append(playStoreUrl)
                                .append("]]>")
                                .append("</ClickThrough>")
                                .append("</VideoClicks>")
                                .append(parsedVast[1])

                            jsonData.getJSONObject("video")
                                .put("vast_xml", updatedVastBuilder.toString())
                            return jsonData
                        } else {
                            // Without VideoClicks, a new VideoClicks block is inserted before the
                            // first closing Linear tag; no Linear end means no change. Again only
                            // the first two parts are kept.
                            val parsedVast: List<String> = vastData.split("</Linear>")
                            if (parsedVast.size < 2) return jsonData
                            val updatedVastBuilder = StringBuilder()
                            updatedVastBuilder.append(parsedVast[0])
                                .append("<VideoClicks>")
                                .append("<ClickThrough><![CDATA[")
                                .append(playStoreUrl)
                                .append("]]></ClickThrough>")
                                .append("</VideoClicks>")
                                .append("</Linear>")
                                .append(parsedVast[1])

                            jsonData.getJSONObject("video")
                                .put("vast_xml", updatedVastBuilder.toString())
                            return jsonData
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // JSON errors are logged and the object returned with whatever edits were made before
            // the failure.
            ErrorLogger.logError(e)
        }
        return jsonData
    }
}
