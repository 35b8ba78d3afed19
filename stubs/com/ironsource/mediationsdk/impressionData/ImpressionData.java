// Stand-in for ironSource SDK's ImpressionData (only the members this tree calls).
package com.ironsource.mediationsdk.impressionData;

/**
 * Unlike ironSource's class, which is built from JSON and carries more fields, this stub holds six
 * values passed in directly.
 */
public class ImpressionData {
    private final String adNetwork;
    private final String instanceId;
    private final String instanceName;
    private final String auctionId;
    private final String precision;
    private final Double revenue;

    public ImpressionData(String adNetwork, String instanceId, String instanceName, String auctionId, String precision, Double revenue) {
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
        this.auctionId = auctionId;
        this.precision = precision;
        this.revenue = revenue;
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

    public String getPrecision() {
        return precision;
    }

    public Double getRevenue() {
        return revenue;
    }
}
