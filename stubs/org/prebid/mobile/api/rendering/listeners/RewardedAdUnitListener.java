// Stand-in for Prebid Mobile SDK's RewardedAdUnitListener (only the members this tree calls).
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public interface RewardedAdUnitListener {
    void onAdLoaded(RewardedAdUnit adUnit);

    void onAdDisplayed(RewardedAdUnit adUnit);

    void onAdFailed(RewardedAdUnit adUnit, AdException exception);

    void onAdClicked(RewardedAdUnit adUnit);

    void onAdClosed(RewardedAdUnit adUnit);

    void onUserEarnedReward(RewardedAdUnit adUnit, Reward reward);
}
