// Stand-in for Unity LevelPlay SDK's LevelPlayAdInfo (only the members this tree calls).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adId;
    private final String adNetwork;
    private final String instanceId;
    private final String instanceName;

    public LevelPlayAdInfo(String adId, String adNetwork, String instanceId, String instanceName) {
        this.adId = adId;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
    }

    public String getAdId() {
        return adId;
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
}
