package com.vallania.sdk.base.common.setting.model;

import org.json.JSONObject;

/**
 * The settings of one ad format, sent by /adtypeSetting.
 */
public final class AdUnitSettings {
    public TimeoutSetting timeoutSetting = new TimeoutSetting();
    public TimeoutSetting baseSetting = new TimeoutSetting();
    public long fetchTime;
    /** Share of a banner that must be on screen before it shows, 0 for any. */
    public double visibilityThreshold = 0.5;
    public long visibilityDuration;
    /** Milliseconds before a banner's close button shows. */
    public long closeButtonDelay;

    public static AdUnitSettings parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AdUnitSettings s = new AdUnitSettings();
        // A missing object gives a TimeoutSetting with its defaults, never null.
        s.timeoutSetting = TimeoutSetting.parse(json.optJSONObject("timeoutSetting"));
        s.baseSetting = TimeoutSetting.parse(json.optJSONObject("baseSetting"));
        s.visibilityThreshold = json.optDouble("visibilityThreshold", s.visibilityThreshold);
        s.visibilityDuration = json.optLong("visibilityDuration", s.visibilityDuration);
        s.closeButtonDelay = json.optLong("closeButtonDelay", s.closeButtonDelay);
        return s;
    }

    /**
     * True once expireSeconds have passed since fetchTime. With the default 3600 s, a setting
     * fetched at t expires at t + 3,600,000 ms. A fetchTime of 0 counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - fetchTime >= baseSetting.expireSeconds * 1000L;
    }
}
