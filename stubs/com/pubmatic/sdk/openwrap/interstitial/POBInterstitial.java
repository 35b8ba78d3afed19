// Stand-in for PubMatic OpenWrap SDK's POBInterstitial (only the members this tree calls).
package com.pubmatic.sdk.openwrap.interstitial;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBRequest;

public class POBInterstitial implements POBBidEvent {
    private final POBRequest adRequest;
    private final POBBid bid;

    public POBInterstitial(POBRequest adRequest, POBBid bid) {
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

    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }

        public void onAdExpired(POBInterstitial ad) {
        }

        public void onAdImpression(POBInterstitial ad) {
        }

        public void onAppLeaving(POBInterstitial ad) {
        }
    }
}
