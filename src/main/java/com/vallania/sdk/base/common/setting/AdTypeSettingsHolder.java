package com.vallania.sdk.base.common.setting;

/**
 * Holds the single AdTypeSettings, created when this class first loads.
 */
public abstract class AdTypeSettingsHolder {
    /** The per-format settings of the process. */
    public static final AdTypeSettings instance = new AdTypeSettings();
}
