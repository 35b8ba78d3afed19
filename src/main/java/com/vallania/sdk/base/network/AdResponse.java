package com.vallania.sdk.base.network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad as the ad server sent it. The fields keep the server's names, since the flow
 * configuration checks them by name.
 */
public class AdResponse {
    public String id;
    public String adType;
    public String requestId;
    public String adGroupId;
    public String dsp;
    public String crid;
    public String adUnitId;
    public String playTemplateId;
    public String endCardTemplateId;
    /** The ad markup, Base64. */
    public String templateUrl;
    public boolean mraid;
    public int ort;
    public int countdown;
    public String impConditionType;
    public String mediaFile;
    /** Seconds of video watched before a rewarded ad grants its reward. */
    public int rewardTime;
    /** The video's length in seconds, as the server knows it. */
    public int videoDuration;
    /** 1: the impression counts at the first video frame; 0: when the ad activity resumes. */
    public int impStandard;
    public String clickUrl;
    public String[] impTrackers;
    public String[] clickTrackers;
    public String[] loadTrackers;
    /** Open Measurement verification script URLs. */
    public java.util.List<String> omv;
    public double price;
    /** Seconds the ad stays valid after it was received. */
    public double validTime;
    public long createTime;
    public String loadSessionId;
    public int polling;
    public boolean hb;
    /** 0 loaded, 1 assets ready, 2 used or failed. */
    public volatile int status;
    /** The server's JSON of this ad. */
    public String source;

    /**
     * Absent fields read as empty text, 0 or false, except impStandard, validTime and createTime,
     * which have their own defaults.
     */
    public static AdResponse fromJson(JSONObject json) {
        AdResponse r = new AdResponse();
        // The whole JSON is kept first, so toJson and the getters for jsonBody, videoResponse and
        // disclaimer can reach fields not copied here.
        r.source = json.toString();
        r.id = json.optString("id");
        r.adType = json.optString("adType");
        r.requestId = json.optString("requestId");
        r.adGroupId = json.optString("adGroupId");
        r.dsp = json.optString("dsp");
        r.crid = json.optString("crid");
        r.adUnitId = json.optString("adUnitId");
        r.playTemplateId = json.optString("playTemplateId");
        r.endCardTemplateId = json.optString("endCardTemplateId");
        r.templateUrl = json.optString("templateUrl");
        r.mraid = json.optBoolean("mraid");
        r.ort = json.optInt("ort");
        r.countdown = json.optInt("countdown");
        r.impConditionType = json.optString("impConditionType");
        r.mediaFile = json.optString("mediaFile");
        r.rewardTime = json.optInt("rewardTime");
        r.videoDuration = json.optInt("videoDuration");
        // A missing impStandard means 1: the impression counts at the first video frame.
        r.impStandard = json.optInt("impStandard", 1);
        r.clickUrl = json.optString("clickUrl");
        r.impTrackers = strings(json.optJSONArray("impTrackers"));
        r.clickTrackers = strings(json.optJSONArray("clickTrackers"));
        r.loadTrackers = strings(json.optJSONArray("loadTrackers"));
        // A missing omv array gives an empty fixed-size list, never null; adding to it throws.
        r.omv = java.util.Arrays.asList(strings(json.optJSONArray("omv")));
        r.price = json.optDouble("price", 0);
        // A missing validTime means 3600 seconds, one hour.
        r.validTime = json.optDouble("validTime", 3600);
        // Ads without createTime count from the moment they are parsed. createTime is
        // milliseconds, so with validTime 3600 an ad lasts until createTime + 3,600,000.
        r.createTime = json.optLong("createTime", System.currentTimeMillis());
        r.loadSessionId = json.optString("loadSessionId");
        r.polling = json.optInt("polling");
        r.hb = json.optBoolean("hb");
        // Stored ads bring their status back; fresh server ads without one start at 0, loaded.
        r.status = json.optInt("status");
        return r;
    }

    static String[] strings(JSONArray array) {
        // Missing arrays become empty ones, so tracker loops need no null check.
        if (array == null) return new String[0];
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) out[i] = array.optString(i);
        return out;
    }

    /** An ad kept in the campaign table, from its stored JSON; null when it cannot be read. */
    public static AdResponse toSimpleAdResponse(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            // A stored row that cannot be read gives null, so callers must skip it.
            return null;
        }
    }

    public String getId() { return id; }
    public String getAdType() { return adType; }
    public String getRequestId() { return requestId; }
    public String getAdGroupId() { return adGroupId; }
    public String getDsp() { return dsp; }
    public String getCrid() { return crid; }
    public String getAdUnitId() { return adUnitId; }
    public String getPlayTemplateId() { return playTemplateId; }
    public String getEndCardTemplateId() { return endCardTemplateId; }
    public String getTemplateUrl() { return templateUrl; }
    public boolean isMraid() { return mraid; }
    public int getOrt() { return ort; }
    public int getCountdown() { return countdown; }
    public String getImpConditionType() { return impConditionType; }
    public String getMediaFile() { return mediaFile; }
    public java.util.List<String> getOmv() { return omv; }
    public double getPrice() { return price; }
    public double getValidTime() { return validTime; }
    public String getLoadSessionId() { return loadSessionId; }
    public int getPolling() { return polling; }
    public boolean isHB() { return hb; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    /** The ad's card text (title, description, cta_text), when it has one. */
    public JSONObject getJsonBody() {
        try {
            // source is parsed anew on every call; null when the key is missing.
            return new JSONObject(source).optJSONObject("jsonBody");
        } catch (Exception e) {
            return null;
        }
    }

    public com.vallania.sdk.base.network.bean.VideoResponse getVideoResponse() {
        try {
            JSONObject video = new JSONObject(source).optJSONObject("videoResponse");
            return video == null ? null : new com.vallania.sdk.base.network.bean.VideoResponse(video);
        } catch (Exception e) {
            return null;
        }
    }

    public int getRewardTime() { return rewardTime; }
    public int getVideoDuration() { return videoDuration; }
    public int getImpStandard() { return impStandard; }
    /**
     * adType values are compared exactly; any other spelling matches no type.
     */
    public boolean isRewardAdType() { return "reward".equals(adType); }
    public boolean isInterstitialVideoType() { return "interstitial-video".equals(adType); }

    /** The ad's disclaimer (title, content), when it has one. */
    public com.vallania.sdk.base.network.bean.Disclaimer getDisclaimer() {
        try {
            JSONObject d = new JSONObject(source).optJSONObject("disclaimer");
            return d == null ? null : new com.vallania.sdk.base.network.bean.Disclaimer(d.optString("title"), d.optString("content"));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isBannerAdType() { return "banner".equals(adType); }
    public boolean isBannerVideoAdType() { return "banner-video".equals(adType); }

    /** The stored form: the server's JSON with the current status. */
    public String toJson() {
        try {
            // The current status and createTime overwrite the server's values, so a reloaded ad
            // keeps its state and age.
            return new JSONObject(source).put("status", status).put("createTime", createTime).toString();
        } catch (Exception e) {
            // If that fails, the server's JSON comes back unchanged, without the current status.
            return source;
        }
    }

    @Override
    public String toString() {
        return "AdResponse{id=" + id + ", adType=" + adType + ", mraid=" + mraid + "}";
    }
}
