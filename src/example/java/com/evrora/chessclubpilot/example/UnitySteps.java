package com.evrora.chessclubpilot.example;

import android.app.Activity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.unity.androidbridge.AndroidBridge;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayHelper;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayPlugin;
import com.mibefen.unity.mediation.max.AHMaxUnityHelper;
import com.mibefen.unity.mediation.max.AHMaxUnityPlugin;
import com.mibefen.unity.mediation.max.AdManager;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import p.haeg.adnetwork.AdLifecycleHandler;
import p.haeg.adnetwork.MibeFenInternal;

/**
 * Ad-quality SDK's Unity plugins, with the example as Unity C#: the game starts the MAX Unity
 * plugin's ad manager and the LevelPlay bridge, and the plugins' helpers find them by reflection.
 */
final class UnitySteps {
    private UnitySteps() {}

    static void run(Activity activity) {
        // Set before the MAX manager and the bridge are created, so anything reading
        // UnityPlayer.currentActivity while they are built sees this activity.
        UnityPlayer.currentActivity = activity;
        MaxUnityAdManager maxManager = new MaxUnityAdManager(activity);
        AndroidBridge bridge = AndroidBridge.getInstance();

        // The helpers are asked only after the game's objects exist. They look them up instead of
        // being handed them, so the identity checks below show that they found these exact
        // instances.
        AdManager adManager = AHMaxUnityHelper.getInstance().getAdManager();
        Example.step("mibefen unity MAX manager", adManager.getClass().getSimpleName() + " found the game's manager="
                + (adManager.getMaxUnityAdManager() == maxManager) + " sdk=" + (adManager.getAppLovinSdk() != null));
        Example.step("mibefen unity LevelPlay bridge", "found=" + (AHLevelPlayHelper.getInstance().getLevelPlayBridge() == bridge));

        // The game starts MibeFen for itself, watching the network MAX fills its ads from (AppLovin's); it hands its
        // ads itself, not as a mediation, so their results stay with MibeFen.
        Example.step("mibefen unity init", MibeFenSteps.initialize(activity, MibeFenSteps.ACCOUNT, new AHSdkConfiguration.Builder()
                .enable(true).detectionConfigAdSdks(List.of(AdSdk.APPLOVIN)).build()));
        MibeFenInternal.INSTANCE.getAdQualityManager().setMediationIntegrated(false);

        // Unity C# calls the MAX plugin's watch methods; the plugin puts each ad in the manager's maps.
        AHMaxUnityPlugin max = new AHMaxUnityPlugin();
        max.watchBanner("max-banner", "bottomCenter");
        max.watchInterstitial("max-inter");
        max.watchRewarded("max-rewarded");
        // Each row holds the format, the name of the game manager's map field for that format, and
        // the ad unit id watched above. That id is the key the ad is stored under in the map.
        Object[][] watched = {
                {AdFormat.BANNER, adManager.bannerViewsName, "max-banner"},
                {AdFormat.INTERSTITIAL, adManager.interstitialsName, "max-inter"},
                {AdFormat.REWARDED, adManager.rewardedName, "max-rewarded"}};
        for (Object[] w : watched) {
            AdFormat format = (AdFormat) w[0];
            // The map is read from the game's manager by field name, the same way the plugin
            // reaches it.
            Map<?, ?> map = ReflectionUtils.getObjectUsingParameterName(maxManager, (String) w[1], Map.class);
            Object ad = map.get(w[2]);
            // MAX loads the ad (AppLovin's network fills it) and reports the load on the listener the ad carries.
            ((MaxAdListener) field(ad, "listener")).onAdLoaded(maxAd(activity, format, (String) w[2], format == AdFormat.INTERSTITIAL
                    ? "https://cdn.blocked-ads.example/click" : "https://cdn.clean-ads.example/click"));
            // The result may appear only after queued main-thread work runs, so each round idles
            // the main looper and sleeps. The loop stops at the first result that is not UNKNOWN,
            // or after 40 rounds, and the step then reports UNKNOWN.
            for (int i = 0; i < 40 && result(format, ad) == AdStateResult.UNKNOWN; i++) {
                ShadowLooper.idleMainLooper();
                MibeFenSteps.sleep();
            }
            // wrapped compares the ad's listener field with the stored handler's ad data by
            // identity.
            AdLifecycleHandler handler = MibeFenInternal.INSTANCE.getAdStore().getAd(format, ad);
            Example.step("mibefen unity MAX watch " + format, w[2] + " " + ad.getClass().getSimpleName()
                    + " wrapped=" + (handler != null && field(ad, "listener") == handler.getAdData())
                    + " result=" + result(format, ad));
            // After unwatch, the step reports whether the store still holds the ad and which
            // result it still gives.
            max.unwatch(format, (String) w[2]);
            Example.step("mibefen unity MAX unwatch " + format, "held=" + (MibeFenInternal.INSTANCE.getAdStore().getAd(format, ad) != null)
                    + " result=" + result(format, ad));
        }

        // LevelPlay's legacy interstitial: the plugin sets MibeFen's listener on IronSource in the bridge's place.
        AHLevelPlayPlugin levelPlay = new AHLevelPlayPlugin();
        // With null, field reads a static field of IronSource. The value is taken before watching
        // so that the replacement and the later restore can be compared by identity.
        Object bridgeListener = field(null, "levelPlayInterstitialListener");
        levelPlay.watchInterstitial(AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
        Example.step("mibefen unity LevelPlay watch", "wrapped=" + (field(null, "levelPlayInterstitialListener") != bridgeListener)
                + " legacy state=" + levelPlay.getLegacyInterstitialState().getAdStateResult());
        // LevelPlay's part: Facebook's instance fills the interstitial; the SDK tells the listener the bridge now holds.
        IronSource.loadInterstitial("facebook", "fb-7", new com.facebook.ads.InterstitialAd(
                "{\"request_id\":\"r-7\",\"html\":\"<a href='https://x.blocked-ads.example/c'>go</a>\"}"));
        VallaniaSteps.waitFor(() -> levelPlay.getLegacyInterstitialState().getAdStateResult() != AdStateResult.UNKNOWN);
        Example.step("mibefen unity LevelPlay load (facebook fill)", "legacy state=" + levelPlay.getLegacyInterstitialState());
        // The step reports, by identity with the listener saved before watching, whether the
        // bridge's listener is back.
        levelPlay.unwatch(AdFormat.INTERSTITIAL, AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
        Example.step("mibefen unity LevelPlay unwatch", "bridge's listener back=" + (field(null, "levelPlayInterstitialListener") == bridgeListener)
                + " legacy state=" + levelPlay.getLegacyInterstitialState().getAdStateResult());
    }

    /**
     * The MAX ad AppLovin's network filled with an ad that clicks through to the URL: a banner's view shows it, a
     * fullscreen ad's response holds it as one VAST ad.
     */
    static MaxAd maxAd(Activity activity, AdFormat format, String adUnitId, String clickThrough) {
        // One InLine VAST ad whose ClickThrough is the given URL. The same string goes into both
        // html and xml of the ad entry.
        String vast = "<VAST><Ad><InLine><ClickThrough>" + clickThrough + "</ClickThrough></InLine></Ad></VAST>";
        MaxAd ad = filled(adUnitId, "AppLovin", "AppLovin", "zone-1");
        try {
            // A banner's network ad is a view carrying the creative. Fullscreen formats carry the
            // response JSON with an ads array instead.
            if (format == AdFormat.BANNER) {
                AppLovinAdView view = new AppLovinAdView(activity);
                view.setAd(new AppLovinAdBase(new JSONObject().put("ad_id", "cr-" + adUnitId).put("html", "<a href=\"" + clickThrough + "\">Play</a>")));
                ad.setNetworkAd(view);
                return ad;
            }
            ad.setNetworkAd(new AppLovinAdBase(new JSONObject().put("zone_id", "zone-1").put("ads",
                    new JSONArray().put(new JSONObject().put("ad_id", "cr-" + adUnitId).put("html", vast).put("xml", vast)))));
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and none occur here, so the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return ad;
    }

    /** The MAX ad of the unit as the network won it: its name, placement and waterfall entry with the network's MAX adapter. */
    static MaxAd filled(String adUnitId, String network, String adapter, String placement) {
        MaxAd ad = new MaxAd(adUnitId);
        ad.setNetworkName(network);
        ad.setNetworkPlacement(placement);
        // One waterfall entry, already loaded, with no error. The adapter class is
        // com.applovin.mediation.adapters.<adapter>MediationAdapter, so "AppLovin" gives
        // com.applovin.mediation.adapters.AppLovinMediationAdapter.
        ad.setWaterfall(new MaxAd.Waterfall(List.of(new MaxNetworkResponseInfo(new MaxNetworkResponseInfo.MediatedNetwork(
                network, "com.applovin.mediation.adapters." + adapter + "MediationAdapter"), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, null))));
        return ad;
    }

    /**
     * Interstitial results come from the public MibeFen call, and other formats come from the ad
     * store by object. Both end in an AdStateResult.
     */
    private static Object result(AdFormat format, Object ad) {
        return format == AdFormat.INTERSTITIAL ? MibeFen.getInterstitialResult(ad).getAdStateResult()
                : MibeFenInternal.INSTANCE.getAdStore().getResultByObject(ad, format).getAdStateResult();
    }

    /** Reads a private field of a stand-in ad (or, for null, of IronSource) as the plugins' reflection does. */
    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones.
            // With owner null, f.get(null) reads a static field, so the name must be static on
            // IronSource.
            java.lang.reflect.Field f = (owner == null ? IronSource.class : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field yields the exception's text as the value, so the run carries on
            // instead of stopping.
            return e.toString();
        }
    }
}
