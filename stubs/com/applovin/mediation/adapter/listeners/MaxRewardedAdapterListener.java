/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only). */
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    void onRewardedAdHidden();

    void onUserRewarded(MaxReward reward);
}
