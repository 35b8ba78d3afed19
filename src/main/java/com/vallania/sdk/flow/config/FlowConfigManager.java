package com.vallania.sdk.flow.config;

import org.json.JSONObject;

/**
 * Replaces the ad flow configuration when the settings bring a new one.
 */
public final class FlowConfigManager {
    public static final FlowConfigManager instance = new FlowConfigManager();

    public void updateFlowConfig(String version, JSONObject config) {
        // A null config keeps the current one, version included. A null version is still stored
        // when a config comes with it.
        if (config == null) {
            return;
        }
        AdFlowConfig flowConfig = AdFlowConfig.getInstance();
        // The version is written before the config, so readers can briefly see the new version
        // with the old config.
        flowConfig.version = version;
        flowConfig.config = config;
    }
}
