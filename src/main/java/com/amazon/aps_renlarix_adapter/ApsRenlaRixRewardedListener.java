/*
 * Forwards rewarded SDK events for a single ApsAd to APS. The adapter's loadRewardedAd creates one
 * of these before it loads the bid token. After showRewaredAd calls showAd, the same open,
 * impression and close events follow as for interstitials. The reward becomes a video-completed
 * event.
 */
package com.amazon.aps_renlarix_adapter;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.renlarix.sdk.AdError;
import com.renlarix.sdk.RenlaRixRewardedAd;

/**
 * Maps RenlaRix rewarded callbacks onto the APS listener; it differs from the interstitial
 * mapping only in the reward callback.
 */
public class ApsRenlaRixRewardedListener implements RenlaRixRewardedAd.Listener{
    private static final String LOGTAG = ApsRenlaRixRewardedListener.class.getSimpleName();
    final ApsAdListener apsAdListener;
    /**
     * Both fields are fixed at construction; each callback passes this same ApsAd to this same APS
     * listener.
     */
    final ApsAd apsAd;
    /**
     * Constructor
     */
    public ApsRenlaRixRewardedListener(ApsAdListener amazonAdListener, ApsAd apsAd) {
        this.apsAdListener = amazonAdListener;
        this.apsAd = apsAd;
    }

    @Override
    public void onAdClicked() {
        ApsLog.i(LOGTAG, "Ad clicked");
        apsAdListener.onAdClicked(apsAd);
    }

    @Override
    public void onAdClosed() {
        ApsLog.i(LOGTAG, "Ad Closed");
        apsAdListener.onAdClosed(apsAd);
    }

    @Override
    public void onAdError(AdError adError) {
        ApsLog.i(LOGTAG, "Ad Error");
        apsAdListener.onAdError(apsAd);
    }

    /**
     * Expiry is only logged; APS is not notified.
     */
    @Override
    public void onAdExpired() {
        ApsLog.i(LOGTAG, "Ad Expired");
    }

    @Override
    public void onAdLoaded() {
        ApsLog.i(LOGTAG, "Ad Loaded Successfully");
        apsAdListener.onAdLoaded(apsAd);
    }

    /**
     * A no-fill is reported to APS as a load failure.
     */
    @Override
    public void onAdNotFilled() {
        ApsLog.i(LOGTAG, "Ad not filled");
        apsAdListener.onAdFailedToLoad(apsAd);
    }

    /**
     * Render sends open and then impression, in that order, as the interstitial mapping does.
     */
    @Override
    public void onAdRendered() {
        ApsLog.i(LOGTAG, "Ad Displayed Successfully");
        apsAdListener.onAdOpen(apsAd);
        apsAdListener.onImpressionFired(apsAd);
    }

    /**
     * The reward callback carries no amount or type, so APS only learns of it as a completed
     * video.
     */
    @Override
    public void onUserEarnedReward() {
        ApsLog.i(LOGTAG, "User earned reward");
        apsAdListener.onVideoCompleted(apsAd);
    }
}
