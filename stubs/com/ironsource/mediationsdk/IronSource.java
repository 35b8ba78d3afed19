// Stand-in for ironSource SDK's IronSource (only the members this tree calls).
// Its one mediation object keeps the network instances of the last interstitial load; a load that a network filled
// is told to the interstitial listener (the ad service is not rebuilt: the caller hands in the network's loaded ad).
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IronSource {
    private static LevelPlayInterstitialListener levelPlayInterstitialListener;
    private static final IronSource mediation = new IronSource();

    private final List<NetworkInstance> interstitialInstances = new ArrayList<>();

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        levelPlayInterstitialListener = listener;
    }

    /** The mediation object (the SDK config's "lp" entry names this method). */
    static IronSource getMediation() {
        return mediation;
    }

    /** An interstitial auction that the network's instance won with its loaded ad: the listener hears onAdReady. */
    public static void loadInterstitial(String adNetwork, String instanceId, Object networkAd) {
        ImpressionData impression = new ImpressionData(adNetwork, instanceId, adNetwork, UUID.randomUUID().toString(), "BID", 1.0);
        synchronized (mediation.interstitialInstances) {
            mediation.interstitialInstances.clear();
            mediation.interstitialInstances.add(new NetworkInstance(impression, networkAd));
        }
        if (levelPlayInterstitialListener != null) {
            levelPlayInterstitialListener.onAdReady(new AdInfo(impression));
        }
    }

    /** A network's instance in the mediation: its load state, the impression it won and the network's ad. */
    static final class NetworkInstance implements NetworkInitializationListener {
        enum State { LOADED }

        private final State state = State.LOADED;
        private final ImpressionData impressionData;
        private final Object networkAd;

        NetworkInstance(ImpressionData impressionData, Object networkAd) {
            this.impressionData = impressionData;
            this.networkAd = networkAd;
        }
    }

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }
}
