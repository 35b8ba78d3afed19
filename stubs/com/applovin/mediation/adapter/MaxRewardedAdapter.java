/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only). */
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxRewardedAdapter {
    void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener);

    void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener);
}
