package com.vallania.sdk.base.common.setting.model;

import org.json.JSONObject;

/**
 * The settings of one ad format, sent by /adtypeSetting.
 */
public final class AdUnitSettings {
    public TimeoutSetting timeoutSetting = new TimeoutSetting();
    public TimeoutSetting baseSetting = new TimeoutSetting();
    public long fetchTime;

    public static AdUnitSettings parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AdUnitSettings s = new AdUnitSettings();
        s.timeoutSetting = TimeoutSetting.parse(json.optJSONObject("timeoutSetting"));
        s.baseSetting = TimeoutSetting.parse(json.optJSONObject("baseSetting"));
        return s;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - fetchTime >= baseSetting.expireSeconds * 1000L;
    }
}
