package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * An icon of a video ad (such as the advertiser's choices icon), by its image URL.
 */
public final class Icon {
    private final String staticResource;

    public Icon(JSONObject json) {
        staticResource = json.optString("staticResource");
    }

    public String getStaticResource() {
        return staticResource;
    }
}
