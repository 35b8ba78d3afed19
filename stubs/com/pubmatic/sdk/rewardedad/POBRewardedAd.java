// Stand-in for PubMatic OpenWrap SDK's POBRewardedAd (only the members this tree calls).
package com.pubmatic.sdk.rewardedad;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBRewardedAd implements POBBidEvent {
    private final POBRequest adRequest;
    private final POBBid bid;

    public POBRewardedAd(POBRequest adRequest, POBBid bid) {
        this.adRequest = adRequest;
        this.bid = bid;
    }

    public POBRequest getAdRequest() {
        return adRequest;
    }

    @Override
    public POBBid getBid() {
        return bid;
    }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {
        }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
        }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {
        }

        public void onAdOpened(POBRewardedAd ad) {
        }

        public void onAdClosed(POBRewardedAd ad) {
        }

        public void onAdClicked(POBRewardedAd ad) {
        }

        public void onAdExpired(POBRewardedAd ad) {
        }

        public void onAdImpression(POBRewardedAd ad) {
        }

        public void onAppLeaving(POBRewardedAd ad) {
        }
    }
}
