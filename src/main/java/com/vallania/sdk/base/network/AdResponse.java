package com.vallania.sdk.base.network;

import org.json.JSONObject;

/**
 * One ad as the ad server sent it.
 */
public class AdResponse {
    public final JSONObject json;

    public AdResponse(JSONObject json) {
        this.json = json;
    }

    public String getRequestId() { return json.optString("requestId"); }
    public String getAdType() { return json.optString("adType"); }
    public String getAdGroupId() { return json.optString("adGroupId"); }
    public String getDsp() { return json.optString("dsp"); }
    public String getCrid() { return json.optString("crid"); }
    public String getAdUnitId() { return json.optString("adUnitId"); }
    public String getPlayTemplateId() { return json.optString("playTemplateId"); }
    public String getEndCardTemplateId() { return json.optString("endCardTemplateId"); }
}
