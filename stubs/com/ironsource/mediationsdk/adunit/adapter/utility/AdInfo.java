// Stand-in for ironSource SDK's AdInfo (only the members this tree calls).
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike ironSource's AdInfo, which also carries revenue and precision, this stub keeps only four
 * impression fields, and toString prints just those.
 */
public class AdInfo {
    private final String adNetwork;
    private final String instanceId;
    private final String instanceName;
    private final String auctionId;

    public AdInfo(ImpressionData impressionData) {
        this.adNetwork = impressionData.getAdNetwork();
        this.instanceId = impressionData.getInstanceId();
        this.instanceName = impressionData.getInstanceName();
        this.auctionId = impressionData.getAuctionId();
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getAuctionId() {
        return auctionId;
    }

    /** The ad info as JSON text. */
    @Override
    public String toString() {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("adNetwork", adNetwork);
        json.put("instanceId", instanceId);
        json.put("instanceName", instanceName);
        json.put("auctionId", auctionId);
        return new JSONObject(json).toString();
    }
}
