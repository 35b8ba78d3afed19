// Stand-in for AppLovin MAX Unity plugin SDK's MaxUnityAdManager (only the members this tree calls): the one
// manager the plugin creates for the game keeps the ads it makes per ad unit id in its maps, and makes an ad only
// when its map holds none for that id. It is every ad's listener; the callbacks do nothing.
package com.applovin.mediation.unity;

import android.app.Activity;
import android.graphics.Point;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MaxUnityAdManager
        implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    private static MaxUnityAdManager instance;

    private final AppLovinSdk sdk;
    private final Map<String, MaxAdView> adViews = new HashMap<>();
    private final Map<String, String> adViewPositions = new HashMap<>();
    private final Map<String, Point> adViewOffsets = new HashMap<>();
    private final Map<String, MaxInterstitialAd> interstitials = new HashMap<>();
    private final Map<String, MaxRewardedAd> rewardedAds = new HashMap<>();

    public MaxUnityAdManager(Activity activity) {
        sdk = AppLovinSdk.getInstance(activity);
        instance = this;
    }

    public MaxAdView createBanner(String adUnitId, String position) {
        MaxAdView adView = adViews.get(adUnitId);
        if (adView == null) {
            adView = new MaxAdView(adUnitId, MaxAdFormat.BANNER, sdk, UnityPlayer.currentActivity);
            adView.setListener(this);
            adViewPositions.put(adUnitId, position);
            adViewOffsets.put(adUnitId, new Point(0, 0));
            adViews.put(adUnitId, adView);
        }
        return adView;
    }

    /**
     * Here the ad is only created and cached per ad unit id and never loaded, unlike the plugin,
     * whose load calls also start loading the ad.
     */
    public MaxInterstitialAd loadInterstitial(String adUnitId) {
        MaxInterstitialAd interstitial = interstitials.get(adUnitId);
        if (interstitial == null) {
            interstitial = new MaxInterstitialAd(adUnitId, sdk, UnityPlayer.currentActivity);
            interstitial.setListener(this);
            interstitials.put(adUnitId, interstitial);
        }
        return interstitial;
    }

    public MaxRewardedAd loadRewardedAd(String adUnitId) {
        MaxRewardedAd rewarded = rewardedAds.get(adUnitId);
        if (rewarded == null) {
            rewarded = MaxRewardedAd.getInstance(adUnitId, sdk, UnityPlayer.currentActivity);
            rewarded.setListener(this);
            rewardedAds.put(adUnitId, rewarded);
        }
        return rewarded;
    }

    /**
     * This callback and the others below have empty bodies in this stub, unlike the plugin, which
     * forwards each ad event to the game's Unity side.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
    }
}
