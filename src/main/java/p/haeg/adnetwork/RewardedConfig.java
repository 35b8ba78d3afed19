/*
 * Parses the "rewarded" section of a configuration JSON into six Gson-built detail objects, one
 * for each of the sub-keys "wv", "ba", "raw", "cid", "lat" and "res". The constructor runs every
 * parser once. Each parser substitutes a default-constructed object when its key is missing or is
 * not a JSON object, so every field is non-null after construction.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig {
    public RefGenericConfigAdNetworksDetails resConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefGenericConfigAdNetworksDetails bannerAdConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;

    /**
     * Starts as an empty object, so a config without a "rewarded" section still parses; every
     * lookup then misses and every field gets its default.
     */
    public JSONObject rewardedJson = new JSONObject();
    /**
     * One Gson instance is shared by all six parsers.
     */
    public final Gson gson = new GsonBuilder().create();

    public RewardedConfig(@Nullable JSONObject configJson) {

        // optJSONObject returns null both for an absent key and for a non-object value, so either
        // case keeps the empty default.
        if (configJson != null && configJson.optJSONObject("rewarded") != null) {
            this.rewardedJson = configJson.optJSONObject("rewarded");
        }
        parseAllConfigs();
    }

    public final void parseWebViewConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("wv");
        if (currentConfig == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // The sub-object is turned back into a string so that Gson can map it onto the details
            // class.
            webViewConfig = gson.fromJson(currentConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Unlike the other parsers, this one is not final. Because the constructor calls it, an
     * override in a subclass would run before that subclass's own fields are initialised.
     */
    public void parseBannerConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("ba");
        if (currentConfig == null) {
            bannerAdConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            bannerAdConfig = gson.fromJson(currentConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseCidConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("cid");
        if (currentConfig == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(currentConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLatConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("lat");
        if (currentConfig == null) {
            latConfig = new RefStringConfigAdNetworksDetails();
        } else {
            latConfig = gson.fromJson(currentConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseAllConfigs() {
        // The order carries no dependency: each parser reads only rewardedJson and writes only its
        // own field.
        parseWebViewConfig();
        parseBannerConfig();
        parseRawConfig();
        parseCidConfig();
        parseLatConfig();
        parseResConfig();
    }

    public final void parseRawConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("raw");
        if (currentConfig == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(currentConfig.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseResConfig() {
        JSONObject currentConfig = rewardedJson.optJSONObject("res");
        if (currentConfig == null) {
            resConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            resConfig = gson.fromJson(currentConfig.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
