/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): the base class of network adapters. */
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }
}
