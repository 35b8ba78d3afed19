/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only). As the interstitial stand-in, and the user earns the reward while it is shown. */
package com.renlarix.sdk;

import android.content.Context;

public class RenlaRixRewardedAd extends RenlaRixInterstitialAd {
    public interface Listener extends RenlaRixInterstitialAd.Listener {
        void onUserEarnedReward();
    }

    public RenlaRixRewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
    }

    @Override
    void whileShown() {
        ((Listener) listener).onUserEarnedReward();
    }
}
