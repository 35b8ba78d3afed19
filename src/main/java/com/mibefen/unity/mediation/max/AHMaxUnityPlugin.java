/*
 * Lets Unity code put MibeFen between the MAX Unity plugin's ad objects and that plugin's own ad
 * manager. Each watch method first checks that MAX is integrated, and the banner and offset
 * variants also check for a Unity activity. It then reads the manager's private maps by
 * reflection, using the field names held by the AdManager that AHMaxUnityHelper supplies. When no
 * ad is stored for the ad unit id, it creates one on the manager's AppLovin SDK and the current
 * activity, sends revenue and review events straight to the manager, and installs the MibeFen
 * wrapper as the main listener. It then stores the ad in the map so the plugin reuses that object.
 * An id that is already in a map is left untouched, so a watch call only takes effect before the
 * plugin creates that ad; unwatch reverses the MibeFen registration for each format.
 */
package com.mibefen.unity.mediation.max;

import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Bridge from Unity to the MAX plugin's ad manager. It reads its banner, interstitial and rewarded
 * maps by field name through reflection and registers each new ad with MibeFen before storing it.
 * Every failure is logged only when the publisher runs on debug and is otherwise silent.
 */
@SuppressWarnings("unused")
public class AHMaxUnityPlugin {

    /**
     * Turns a camelCase placement into snake_case. The regex puts an underscore between a
     * lowercase letter and the run of capitals after it, then lowercases the whole string, so
     * "bottomCenter" becomes "bottom_center" and "topLeftXY" becomes "top_left_xy".
     */
    @Nullable
    private String camelToSnakeCase(@Nullable String camelCaseString) {

        // Null and empty input come back unchanged, so a null placement is stored as null in the
        // positions map.
        if(TextUtils.isEmpty(camelCaseString)){
            return camelCaseString;
        }

        return camelCaseString.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }

    /**
     * Shared body of every banner and MRec watch; MRec views go into the same banner views map as
     * banners. All three maps (views, positions, offsets) are keyed by ad unit id. Position and
     * offset are written only when a new view is created, so an id that already has a view keeps
     * whatever layout was stored for it before.
     */
    private void watchAdView(@NonNull  String adUnitId,
                             @NonNull MaxAdFormat adFormat,
                             @Nullable String placement,
                             @NonNull Point offsets){

        try{
            // Banners
            Map<String, MaxAdView> adViewMap = ReflectionUtils.getObjectUsingParameterName(
                    AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                    AHMaxUnityHelper.getInstance().getAdManager().bannerViewsName,
                    Map.class);

            // A null map means the named field could not be read from the manager. All three maps
            // are fetched before anything is written, so returning here leaves every map
            // unchanged.
            if (adViewMap == null) {
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2022] Couldn't Watch MAX Banner: " + adUnitId);
                }
                return;
            }

            Map<String, String> adPositionsMap = ReflectionUtils.getObjectUsingParameterName(
                    AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                    AHMaxUnityHelper.getInstance().getAdManager().bannerPositionName,
                    Map.class);

            if (adPositionsMap == null) {
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2023] Couldn't Watch MAX Banner: " + adUnitId);
                }
                return;
            }
            Map<String, Point> adOffsetsMap = ReflectionUtils.getObjectUsingParameterName(
                    AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                    AHMaxUnityHelper.getInstance().getAdManager().bannerOffsetName,
                    Map.class);

            if (adOffsetsMap == null) {
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2024] Couldn't Watch MAX Banner: " + adUnitId);
                }
                return;
            }

            // Presence in the views map is the only test for "already watched", whether the plugin
            // or an earlier watch call created the view.
            MaxAdView adView = adViewMap.get(adUnitId);

            if(adView == null) {
                // Builds the view on the manager's AppLovin SDK and the current Unity activity,
                // the same objects the plugin would use for its own views.
                adView = new MaxAdView(adUnitId, adFormat, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                adView.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                adView.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());

                // Auto Refresh
                adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

                // Stores the placement in snake_case, for example "topCenter" becomes
                // "top_center"; the offset variants pass "top_left", which is already in that
                // form.
                adPositionsMap.put(adUnitId, camelToSnakeCase(placement));
                // Offsets are pixel values: (0,0) from the placement variants, or dp converted by
                // dpToPx in the offset variants.
                adOffsetsMap.put(adUnitId, offsets);

                // The MibeFen wrapper becomes the view's listener, with the MAX ad manager as the
                // delegate behind it. The view must not get another listener afterwards, or
                // MibeFen would be bypassed.
                adView.setListener(MibeFen.addBannerView(AdSdk.MAX, adView, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));
                // Once the view is in the map, later watch calls for this id take the else branch,
                // so each id gets at most one wrapped view while the entry remains.
                adViewMap.put(adUnitId, adView);

                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.i("[2025] MibeFen is watching MAX Banner: " + adUnitId);
                }
            }else{
                // An existing view gets no MibeFen listener here; it stays exactly as it was
                // found.
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2026] Banner is Already Under Watch or Was Created Before: " + adUnitId);
                }
            }

        }catch (Exception e){
            // Any exception from reflection or view creation is swallowed, so the Unity caller
            // never sees a failure and, off debug, nothing is logged.
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2027] Couldn't Watch MAX Banner: " + adUnitId);
            }
        }
    }

    /**
     * Stops MibeFen watching the ad stored for this ad unit id. The ad stays in the MAX map, and
     * a missing ad is ignored. Unlike the watch methods, this method has no try/catch, so a
     * reflection exception propagates to the caller.
     */
    public void unwatch(@NonNull  AdFormat adFormat, @NonNull String adUnitId){

        // Without MAX integration nothing is read by reflection; the call only logs.
        if(!AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2014] Couldn't Watch MAX unwatch: " + adFormat + ", adUnitId: " + adUnitId);
            }
        }else {
            // Only three MibeFen formats are handled. MRec views live in the banner views map, so
            // the BANNER case also unwatches an MRec by its ad unit id.
            switch (adFormat) {
                case BANNER -> {
                    Map<String, MaxAdView> adViewMap = ReflectionUtils.getObjectUsingParameterName(
                            AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                            AHMaxUnityHelper.getInstance().getAdManager().bannerViewsName,
                            Map.class);

                    if (adViewMap == null) {
                        if (AHUnityMediators.isPublisherRunOnDebug) {
                            Logger.INSTANCE.e("[2015] Couldn't Watch MAX unwatch: " + adFormat + ", adUnitId: " + adUnitId);
                        }
                        return;
                    }

                    // A missing entry is not an error: removal is skipped, but the success message
                    // below is still logged.
                    MaxAdView adView = adViewMap.get(adUnitId);

                    if (adView != null) {
                        MibeFen.removeBannerView(adView);
                    }

                    // This message is logged whenever the map was read, even if no ad was stored
                    // for the id.
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.i("[2016] MibeFen is stop watching MAX Banner Ad: " + adUnitId);
                    }
                }
                case INTERSTITIAL -> {
                    Map<String, MaxInterstitialAd> interstitialMap = ReflectionUtils.getObjectUsingParameterName(
                            AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                            AHMaxUnityHelper.getInstance().getAdManager().interstitialsName, Map.class);

                    if (interstitialMap == null) {
                        if (AHUnityMediators.isPublisherRunOnDebug) {
                            Logger.INSTANCE.e("[2017] Couldn't Watch MAX unwatch: " + adFormat + ", adUnitId: " + adUnitId);
                        }
                        return;
                    }
                    // Only the MibeFen registration is removed; the interstitial keeps the
                    // listener that was set on it.
                    MaxInterstitialAd interstitial = interstitialMap.get(adUnitId);
                    if(interstitial != null) {
                        MibeFen.removeInterstitial(interstitial);
                    }
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.i("[2018] MibeFen is stop watching MAX Interstitial Ad: " + adUnitId);
                    }
                }
                case REWARDED -> {
                    Map<String, MaxRewardedAd> rewardedAdMap = ReflectionUtils.getObjectUsingParameterName(
                            AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                            AHMaxUnityHelper.getInstance().getAdManager().rewardedName, Map.class);

                    if (rewardedAdMap == null) {
                        if (AHUnityMediators.isPublisherRunOnDebug) {
                            Logger.INSTANCE.e("[2019] Couldn't Watch MAX unwatch: " + adFormat + ", adUnitId: " + adUnitId);
                        }
                        return;
                    }
                    // Same lookup-then-remove steps as the interstitial case, against the rewarded
                    // map.
                    MaxRewardedAd rewarded = rewardedAdMap.get(adUnitId);
                    if(rewarded != null) {
                        MibeFen.removeRewardedAd(rewarded);
                    }
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.i("[2020] MibeFen is stop watching MAX Rewarded Ad: " + adUnitId);
                    }
                }
                // Any other AdFormat value is only logged, with no reflection.
                default -> {
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.e("[2021] Do Not Support AdFormat: " + adFormat + ", adUnitId: " + adUnitId);
                    }
                }
            }
        }
    }

    /**
     * Uses a zero offset and picks the size from the device: AppLovinSdkUtils.isTablet selects
     * LEADER on tablets and BANNER otherwise.
     */
    public void watchBanner(@NonNull  String adUnitId, @NonNull String placement){

        // The activity is needed both for the tablet check and for the MaxAdView constructor
        // inside watchAdView.
        if(UnityPlayer.currentActivity != null && AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            watchAdView(adUnitId,
                    AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER,
                    placement,
                    new Point(0,0));
        }else{
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2000] Couldn't Watch MAX Banner: " + adUnitId);
            }
        }
    }

    /**
     * Pre-creates the interstitial with an MibeFen listener, following the same create-once rule
     * as the banner views.
     */
    public void watchInterstitial(@NonNull String adUnitId){

        if(!AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2004] Couldn't Watch MAX Interstitial: " + adUnitId);
            }
        }else {
            try {
                // The map is read afresh on every call, so the field name is resolved against the
                // current manager instance each time.
                Map<String, MaxInterstitialAd> interstitialMap = ReflectionUtils.getObjectUsingParameterName(
                        AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                        AHMaxUnityHelper.getInstance().getAdManager().interstitialsName, Map.class);

                if (interstitialMap == null) {
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.e("[2005] Couldn't Watch MAX Interstitial: " + adUnitId);
                    }
                    return;
                }
                MaxInterstitialAd maxInterstitialAd = interstitialMap.get(adUnitId);

                // Interstitials have no position or offset maps, so only the interstitials map is
                // written.
                if (maxInterstitialAd == null) {
                    maxInterstitialAd = new MaxInterstitialAd(adUnitId, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                    maxInterstitialAd.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                    maxInterstitialAd.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                    // The MibeFen wrapper takes the manager as its delegate, so the manager's
                    // interstitial callbacks still run behind MibeFen.
                    maxInterstitialAd.setListener(MibeFen.addInterstitial(AdSdk.MAX, maxInterstitialAd, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));
                    interstitialMap.put(adUnitId, maxInterstitialAd);
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.i("[2006] MibeFen is watching MAX Interstitial: " + adUnitId);
                    }
                }else{
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.e("[2007] Interstitial is Already Under Watch or Was Created Before: " + adUnitId);
                    }
                }
            }catch (Exception e){
                // As in watchAdView, any failure is swallowed and logged only on debug.
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2008] Couldn't Watch MAX Interstitial: " + adUnitId);
                }
            }
        }
    }

    /**
     * MREC has a single size on every device, so no tablet check is made; the placement is
     * snake-cased inside watchAdView.
     */
    public void watchMRec(@NonNull  String adUnitId, @NonNull String placement) {

        if(!AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2002] Couldn't Watch MAX MRec: " + adUnitId);
            }
        }else {
            watchAdView(adUnitId, MaxAdFormat.MREC, placement, new Point(0,0));
        }
    }

    /**
     * Follows the same create-or-skip steps as watchInterstitial, against the rewarded map.
     */
    public void watchRewarded(@NonNull String adUnitId){

        if(!AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2009] Couldn't Watch MAX Rewarded: " + adUnitId);
            }
        }else {
            try {
                Map<String, MaxRewardedAd> rewardedAdMap = ReflectionUtils.getObjectUsingParameterName(
                        AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(),
                        AHMaxUnityHelper.getInstance().getAdManager().rewardedName, Map.class);

                if (rewardedAdMap == null) {
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.e("[2010] Couldn't Watch MAX RewardedAd: " + adUnitId);
                    }
                    return;
                }
                MaxRewardedAd rewarded = rewardedAdMap.get(adUnitId);

                if (rewarded == null) {
                    // The rewarded ad is obtained through MAX's getInstance factory rather than a
                    // constructor, on the same SDK and activity.
                    rewarded = MaxRewardedAd.getInstance(adUnitId, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                    rewarded.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                    rewarded.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                    // Replaces the listener on the instance getInstance returned with the MibeFen
                    // wrapper, with the manager as its delegate.
                    rewarded.setListener(MibeFen.addRewardedAd(AdSdk.MAX, rewarded, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));

                    rewardedAdMap.put(adUnitId, rewarded);
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.i("[2011] MibeFen is watching MAX Rewarded Ad: " + adUnitId);
                    }
                }else{
                    if (AHUnityMediators.isPublisherRunOnDebug) {
                        Logger.INSTANCE.e("[2012] Rewarded Ad is Already Under Watch or Was Created Before: " + adUnitId);
                    }
                }
            } catch (Exception e) {
                // Exceptions, including reflection failures, stop here and are logged only on
                // debug.
                if (AHUnityMediators.isPublisherRunOnDebug) {
                    Logger.INSTANCE.e("[2013] Couldn't Watch MAX RewardedAd: " + adUnitId);
                }
            }
        }
    }

    /**
     * Offsets arrive in dp as floats and are truncated to int before dpToPx, so 10.7 becomes 10
     * dp, which is 20 px at a density of 2.0. The placement is fixed to "top_left".
     */
    public void watchMRec(@NonNull  String adUnitId, float horizontalOffset, float verticalOffset){

        if(UnityPlayer.currentActivity != null && AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()) {

            watchAdView(adUnitId,
                    MaxAdFormat.MREC,
                    "top_left",
                    new Point(AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) horizontalOffset),
                            AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) verticalOffset)));
        }else{
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2003] Couldn't Watch MAX MRec: " + adUnitId);
            }
        }
    }

    /**
     * Same dp-to-pixel conversion as the offset MRec variant, with the size picked by the tablet
     * check, LEADER or BANNER.
     */
    public void watchBanner(@NonNull String adUnitId, float horizontalOffset, float verticalOffset){

        if(UnityPlayer.currentActivity != null && AHMaxUnityHelper.getInstance().isIsMaxMediationIntegrated()){
            watchAdView(adUnitId,
                    AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER,
                    "top_left",
                    new Point(AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) horizontalOffset), AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) verticalOffset)));
        }else{
            if (AHUnityMediators.isPublisherRunOnDebug) {
                Logger.INSTANCE.e("[2001] Couldn't Watch MAX Banner: " + adUnitId);
            }
        }
    }
}
