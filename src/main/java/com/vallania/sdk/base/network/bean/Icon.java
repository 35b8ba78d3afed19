package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * An icon of a video ad (such as the advertiser's choices icon), by its image URL.
 */
public final class Icon {
    private final String staticResource;
    private final String viewTracking;

    /**
     * The json must not be null. optString gives an empty string for a missing key, so neither
     * getter returns null for absent fields.
     */
    public Icon(JSONObject json) {
        staticResource = json.optString("staticResource");
        viewTracking = json.optString("viewTracking");
    }

    /** The URL that counts the icon seen. */
    public String getViewTracking() {
        return viewTracking;
    }

    public String getStaticResource() {
        return staticResource;
    }
}
