package com.vallania.sdk.flow.config;

import com.vallania.sdk.base.common.util.AssetReadyChecker;
import com.vallania.sdk.base.network.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One asset an ad needs, as the asset download scene configures it: "name", "field" (a template
 * such as "${adResponse.mediaFile}" giving its URL), "checkField" (its kind: "video", "zip", ...),
 * "progressThreshold", "completeOnProgress" (whether the load waits for it) and "resType".
 */
public final class AssetConfig {
    public String name;
    public Object field;
    public String checkField;
    /**
     * These defaults stay for keys the item leaves out.
     */
    public int progressThreshold = 100;
    public boolean completeOnProgress = true;
    public int resType = 100;

    public static ArrayList<AssetConfig> parse(AdResponse adResponse, JSONArray config) {
        ArrayList<AssetConfig> out = new ArrayList<>();
        // A null array gives an empty list; entries that are not JSON objects are skipped.
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject item = config.optJSONObject(i);
            if (item == null) continue;
            AssetConfig asset = new AssetConfig();
            asset.name = item.optString("name");
            asset.field = AssetReadyChecker.resolveTemplate(adResponse, item.optString("field"));
            // checkField falls back to the name. For example,
            // {"name":"video","field":"${adResponse.mediaFile}"} gives checkField "video",
            // progressThreshold 100, completeOnProgress true and resType 100.
            asset.checkField = item.optString("checkField", asset.name);
            asset.progressThreshold = item.optInt("progressThreshold", asset.progressThreshold);
            asset.completeOnProgress = item.optBoolean("completeOnProgress", asset.completeOnProgress);
            asset.resType = item.optInt("resType", asset.resType);
            out.add(asset);
        }
        return out;
    }
}
