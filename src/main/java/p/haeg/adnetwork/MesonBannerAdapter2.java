/*
 * Turns the optional "banner" object of a JSON config into six reflection config holders, one per
 * short key: wv, ba, raw, cid, lat and res. Each holder is deserialized with Gson, or set to an
 * empty default object when its key is missing. Parsing runs once, in the constructor, so every
 * config field holds an object afterwards.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MesonBannerAdapter2 {
    /**
     * Starts empty, so a missing banner entry leaves every config at its default.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails bannerAdConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails clickIdConfig;
    public RefStringConfigAdNetworksDetails latencyConfig;
    public RefGenericConfigAdNetworksDetails resourceConfig;

    public final Gson gson = new GsonBuilder().create();

    public MesonBannerAdapter2(@Nullable JSONObject customParams) {
        // optJSONObject returns null for a missing or non-object value, so only a real object
        // replaces the empty default.
        if (customParams != null && customParams.optJSONObject("banner") != null) bannerJson = customParams.optJSONObject("banner");
        parseAllConfigs();
    }


    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * Only webViewConfig has a getter; the other configs are read through the public fields.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseBannerAdConfig();
        parseRawConfig();
        parseClickIdConfig();
        parseLatencyConfig();
        parseResourceConfig();
    }

    public final void parseWebViewConfig() {
        JSONObject webViewJson = bannerJson.optJSONObject("wv");
        if (webViewJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // Converted through a JSON string because Gson does not read org.json objects
            // directly.
            webViewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public void parseBannerAdConfig() {
        JSONObject bannerAdJson = bannerJson.optJSONObject("ba");
        if (bannerAdJson == null) {
            bannerAdConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            bannerAdConfig = gson.fromJson(bannerAdJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * raw, cid and lat use string-valued details, while wv, ba and res use generic ones.
     */
    public final void parseRawConfig() {
        JSONObject rawJson = bannerJson.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseClickIdConfig() {
        JSONObject clickIdJson = bannerJson.optJSONObject("cid");
        if (clickIdJson == null) {
            clickIdConfig = new RefStringConfigAdNetworksDetails();
        } else {
            clickIdConfig = gson.fromJson(clickIdJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLatencyConfig() {
        JSONObject latencyJson = bannerJson.optJSONObject("lat");
        if (latencyJson == null) {
            latencyConfig = new RefStringConfigAdNetworksDetails();
        } else {
            latencyConfig = gson.fromJson(latencyJson.toString(), RefStringConfigAdNetworksDetails.class);
        }

    }

    public final void parseResourceConfig() {
        JSONObject resJson = bannerJson.optJSONObject("res");
        if (resJson == null) {
            resourceConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            resourceConfig = gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }

    }


}
