package com.vallania.sdk.base.common.setting.model;

import org.json.JSONObject;

/**
 * How long a fetched setting or cached ad stays valid, and how expiring entries are ordered.
 */
public final class TimeoutSetting {
    public long expireSeconds = 3600;
    public int sortMode;

    /**
     * A null object or missing keys keep the defaults: 3600 seconds and sortMode 0.
     */
    static TimeoutSetting parse(JSONObject json) {
        TimeoutSetting s = new TimeoutSetting();
        if (json != null) {
            s.expireSeconds = json.optLong("expireSeconds", s.expireSeconds);
            s.sortMode = json.optInt("sortMode", s.sortMode);
        }
        return s;
    }
}
