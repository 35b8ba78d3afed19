/*
 * Builds the icon list of a video ad from its JSON.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video part of an ad: its icons.
 */
public final class VideoResponse {
    private final Icon[] icons;

    public VideoResponse(JSONObject json) {
        JSONArray array = json.optJSONArray("icons");
        // A missing "icons" array gives an empty array, never null, so callers can loop without a
        // check.
        icons = new Icon[array == null ? 0 : array.length()];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new Icon(array.optJSONObject(i));
        }
    }

    public Icon[] getIcon() {
        return icons;
    }
}
