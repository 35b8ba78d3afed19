package com.vallania.sdk.base.common.setting;

/**
 * Holds the single AdUnitSettingManager, created when this class first loads.
 */
public abstract class AdUnitSettingsHolder {
    /** The per-unit settings of the process. */
    public static final AdUnitSettingManager instance = new AdUnitSettingManager();
}
