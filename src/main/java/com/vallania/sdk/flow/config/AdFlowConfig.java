package com.vallania.sdk.flow.config;

import org.json.JSONObject;

/**
 * The ad flow configuration sent with the app settings: its version and its JSON.
 */
public final class AdFlowConfig {
    private static final AdFlowConfig INSTANCE = new AdFlowConfig();

    /**
     * Volatile so a replacement is seen on other threads. Version and config are written one after
     * the other, so a reader may briefly see the new version with the old config.
     */
    public volatile String version = "";
    public volatile JSONObject config = new JSONObject();

    public static AdFlowConfig getInstance() {
        return INSTANCE;
    }

    /** The configuration of the ad views' clicks. */
    public JSONObject getViewControlConfig() {
        // Null when the configuration has no "viewControl" object.
        return config.optJSONObject("viewControl");
    }

    public JSONObject getSceneConfig(String sceneId) {
        // Null when the configuration has no object under this scene id.
        return config.optJSONObject(sceneId);
    }
}
