/*
 * Holds one ad unit's close type, logo mode, reward and fetch time, and converts it to and from
 * the JSON kept in preferences. toJson writes every field and parse reads them back, so a setting
 * survives a round trip through storage, fetch time included.
 */
package com.vallania.sdk.base.common.setting.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The settings of one ad unit, sent by /unitSetting and kept in the prefs as JSON.
 */
public final class AdTypeSetting {
    public final int loadType;
    /**
     * Saved with the other fields, so a setting restored from storage keeps its original fetch
     * time.
     */
    public long fetchTime;
    public int closeType;
    public int logoMode;
    public String rewardId = "";
    public String rewardName = "";
    public int rewardAmount;

    public AdTypeSetting(int loadType) {
        this.loadType = loadType;
    }

    /**
     * A loadType in the JSON overrides the argument; missing numbers become 0 and missing strings
     * "", and text that is not a JSON object throws.
     */
    public static AdTypeSetting parse(int loadType, String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AdTypeSetting s = new AdTypeSetting(json.optInt("loadType", loadType));
        s.fetchTime = json.optLong("fetchTime", 0);
        s.closeType = json.optInt("closeType", 0);
        s.logoMode = json.optInt("logoMode", 0);
        s.rewardId = json.optString("rewardId");
        s.rewardName = json.optString("rewardName");
        s.rewardAmount = json.optInt("rewardAmount");
        return s;
    }

    /** The stored setting; empty text gives none. */
    public static AdTypeSetting fromJson(int loadType, String text) throws Exception {
        // Null text also gives null, since TextUtils.isEmpty treats null as empty.
        return TextUtils.isEmpty(text) ? null : parse(loadType, text);
    }

    /**
     * Writes the same keys that parse reads.
     */
    public static String toJson(AdTypeSetting s) throws Exception {
        return new JSONObject().put("loadType", s.loadType).put("fetchTime", s.fetchTime)
                .put("closeType", s.closeType).put("logoMode", s.logoMode)
                .put("rewardId", s.rewardId).put("rewardName", s.rewardName).put("rewardAmount", s.rewardAmount).toString();
    }

    @Override
    public String toString() {
        // The reward fields are left out of this text.
        return "AdTypeSetting{loadType=" + loadType + ", fetchTime=" + fetchTime + ", closeType=" + closeType
                + ", logoMode=" + logoMode + "}";
    }
}
