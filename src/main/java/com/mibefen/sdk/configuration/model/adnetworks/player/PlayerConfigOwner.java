package com.mibefen.sdk.configuration.model.adnetworks.player;

import androidx.annotation.NonNull;

/** Whose video player a player config is for; the name is its key in the config. */
public enum PlayerConfigOwner {
    AD("ad"),
    PREBID("prebid");

    /**
     * The keys are fixed strings, so renaming a constant leaves its config key as it is.
     */
    @NonNull
    private final String configName;

    PlayerConfigOwner(@NonNull String configName) {
        this.configName = configName;
    }

    @NonNull
    public String getConfigName() {
        return configName;
    }
}
