// Stand-in for InMobi SDK's AdMetaInfo (only the members this tree calls).
package com.inmobi.ads;

import org.json.JSONObject;

public class AdMetaInfo {
    private final String creativeID;
    private final JSONObject bidInfo;

    public AdMetaInfo(String creativeID, JSONObject bidInfo) {
        this.creativeID = creativeID;
        this.bidInfo = bidInfo;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }
}
