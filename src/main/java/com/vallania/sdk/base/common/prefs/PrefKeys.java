/*
 * Declares each stored SDK preference as a PrefEntry and registers it by key in a shared map as
 * the class loads. getEntry finds an entry from its key string. Ad type setting keys are not
 * declared ahead of time; each one gets a String entry the first time it is asked for.
 */
package com.vallania.sdk.base.common.prefs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's stored preferences with their defaults.
 */
public final class PrefKeys {
    /**
     * This has to be declared above the entry fields: static fields are set in source order, and
     * entry() writes into this map.
     */
    private static final ConcurrentHashMap<String, PrefEntry> entries = new ConcurrentHashMap<>();

    /**
     * The default's runtime type decides how PrefEntry reads the value back, so 0L below means
     * Long and plain 0 means Integer.
     */
    public static final PrefEntry DO_NOT_TRACK = entry("do_not_track", false);
    public static final PrefEntry GDPR_CONSENT = entry("gdpr_consent", true);
    public static final PrefEntry advertisingId = entry("advertising_id", "");
    public static final PrefEntry anonymousId = entry("anonymous_id", "");
    public static final PrefEntry userAgent = entry("user_agent", "");
    public static final PrefEntry deviceId = entry("device_id", "");
    public static final PrefEntry firstLaunchTime = entry("first_launch_time", 0L);
    public static final PrefEntry blackDeviceFlag = entry("black_device_flag", false);
    public static final PrefEntry blackDeviceTime = entry("black_device_time", 0L);
    public static final PrefEntry lastFetchTime = entry("app_setting_last_fetch_time", 0L);
    public static final PrefEntry appSettingJson = entry("app_setting_json", "");
    /**
     * An Integer, unlike the Long fields around it, so it must also be written as an Integer for
     * the read to match.
     */
    public static final PrefEntry requestFailTimes = entry("request_fail_times", 0);
    public static final PrefEntry requestFailTimestamp = entry("request_fail_timestamp", 0L);
    /**
     * Holds a JSON array of unit keys; "[]" makes AdUnitSettingInitTask load nothing on a first
     * run.
     */
    public static final PrefEntry unitIds = entry("ad_unit_ids", "[]");
    public static final String adTypeSettingPrefix = "ad_type_setting_";

    private PrefKeys() {}

    private static PrefEntry entry(String key, Object defaultValue) {
        PrefEntry entry = new PrefEntry(key, defaultValue);
        entries.put(key, entry);
        return entry;
    }

    /** The entry for a key; keys under adTypeSettingPrefix get a String entry on first use. */
    public static PrefEntry getEntry(String key) {
        PrefEntry entry = entries.get(key);
        // Keys that were never declared and lack the prefix give null; for example,
        // "ad_type_setting_3" gets a new entry whose default is "".
        if (entry == null && key.startsWith(adTypeSettingPrefix)) {
            // entry() replaces any mapping already there, so two threads creating the same key at
            // once end up with equal entries.
            entry = entry(key, "");
        }
        return entry;
    }
}
