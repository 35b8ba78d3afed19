package com.vallania.sdk.base.common.setting;

/**
 * Holds the single AppSettingManager, created when this class first loads.
 */
public abstract class SettingsHolder {
    /** The app-level settings of the process. */
    public static final AppSettingManager instance = new AppSettingManager();
}
