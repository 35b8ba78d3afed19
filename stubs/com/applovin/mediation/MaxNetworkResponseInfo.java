// Stand-in for AppLovin MAX SDK's MaxNetworkResponseInfo (only the members this tree calls).
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    private final MediatedNetwork mediatedNetwork;
    private final AdLoadState adLoadState;
    private final Bundle credentials;

    public MaxNetworkResponseInfo(MediatedNetwork mediatedNetwork, AdLoadState adLoadState, Bundle credentials) {
        this.mediatedNetwork = mediatedNetwork;
        this.adLoadState = adLoadState;
        this.credentials = credentials;
    }

    public MediatedNetwork getMediatedNetwork() {
        return mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    /**
     * Only AD_LOADED exists in this stub, unlike the SDK, which also has states for networks that
     * failed to load or were never tried.
     */
    public enum AdLoadState {
        AD_LOADED
    }

    public static class MediatedNetwork {
        private final String name;
        private final String adapterClassName;

        public MediatedNetwork(String name, String adapterClassName) {
            this.name = name;
            this.adapterClassName = adapterClassName;
        }

        public String getName() {
            return name;
        }

        public String getAdapterClassName() {
            return adapterClassName;
        }
    }
}
