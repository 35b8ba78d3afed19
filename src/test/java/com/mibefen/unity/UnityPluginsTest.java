/*
 * Checks how the Unity mediation plugins hook into the MAX, LevelPlay and Google plugins under
 * Robolectric. Each helper must find its plugin's live objects: the MAX ad manager and its SDK,
 * and the LevelPlay bridge. The watch calls must put a MibeFen listener on an interstitial so that
 * a blocked creative is reported as BLOCKED. The unwatch calls must release the stored ad, restore
 * what was there before, and leave unknown ids alone. The MAX manager and the MibeFen ad store
 * outlive single tests, so each test leaves them as the next one expects.
 */
package com.mibefen.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.mibefen.sdk.engine.MibeFen;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.unity.androidbridge.AndroidBridge;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.unity.mediation.google.AHGooglePlugin;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayHelper;
import com.mibefen.unity.mediation.ironsource.AHLevelPlayPlugin;
import com.mibefen.unity.mediation.max.AHMaxUnityHelper;
import com.mibefen.unity.mediation.max.AHMaxUnityPlugin;
import com.mibefen.unity.mediation.max.AdManager;
import com.mibefen.unity.mediation.max.OldApplovinVersionsAdManager;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import p.haeg.adnetwork.AdLifecycleHandler;
import p.haeg.adnetwork.InterstitialFamilyTest;
import p.haeg.adnetwork.MibeFenInternal;
import p.haeg.adnetwork.StartedSdk;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {

    /** The MAX plugin's manager, created once as the game does; the plugins' helpers keep the first one they find. */
    private static MaxUnityAdManager maxManager;

    @Before
    public void setUp() {
        // A fresh activity becomes the Unity current activity before every test, because the
        // helpers and AppLovinSdk.getInstance resolve their context through it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        if (maxManager == null) {
            // The manager is built only on the first run and reused afterwards, so every test
            // reads the same interstitial map through reflection.
            maxManager = new MaxUnityAdManager(UnityPlayer.currentActivity);
        }
    }

    @Test
    public void maxHelperReadsTheManagerOfItsPluginVersion() {
        AdManager adManager = AHMaxUnityHelper.getInstance().getAdManager();
        assertSame(maxManager, adManager.getMaxUnityAdManager());
        assertSame(AppLovinSdk.getInstance(UnityPlayer.currentActivity), adManager.getAppLovinSdk());
        // interstitialsName is the name of the manager field that holds the interstitials; reading
        // it back as a Map shows that the name matches this plugin version.
        assertNotNull(ReflectionUtils.getObjectUsingParameterName(maxManager, adManager.interstitialsName, Map.class));
        // The old plugin's names find nothing in this version's manager.
        assertNull(new OldApplovinVersionsAdManager().getMaxUnityAdManager());
    }

    @Test
    public void levelPlayHelperFindsTheBridge() {
        // Identity, not equality: the helper must return the bridge singleton itself.
        assertSame(AndroidBridge.getInstance(), AHLevelPlayHelper.getInstance().getLevelPlayBridge());
    }

    @Test
    public void googleUnwatchReleasesTheAdOfItsFormatOnly() {
        Object ad = new Object();
        AdResult blocked = new AdResult(AdStateResult.BLOCKED);
        // The ad goes into the store under REWARDED, with a handler whose load and ad results are
        // both BLOCKED, so the store reports BLOCKED for it until it is released.
        MibeFenInternal.INSTANCE.getAdStore().putAd(AdFormat.REWARDED, ad, new AdLifecycleHandler() {
            public void release() { }
            public void destroy() { }
            public void onDisplay(Object adRef) { }
            public AdResult getLoadResult() { return blocked; }
            public AdResult getAdResult() { return blocked; }
            public void cleanup() { }
            public String getAdUnitId() { return "unit-1"; }
            public void onDismiss2() { }
            public Object getAdData() { return null; }
        });
        AHGooglePlugin plugin = new AHGooglePlugin();

        // Releasing under INTERSTITIAL must not touch the entry, because the store keys ads by
        // format as well as by object.
        plugin.unwatch(AdFormat.INTERSTITIAL, "unit-1", ad);
        assertEquals(AdStateResult.BLOCKED, MibeFenInternal.INSTANCE.getAdStore().getResultByObject(ad, AdFormat.REWARDED).getAdStateResult());

        plugin.unwatch(AdFormat.REWARDED, "unit-1", ad);
        // Once released, the store no longer holds the ad and reports UNKNOWN for it instead of
        // the handler's BLOCKED.
        assertEquals(AdStateResult.UNKNOWN, MibeFenInternal.INSTANCE.getAdStore().getResultByObject(ad, AdFormat.REWARDED).getAdStateResult());
    }

    @Test
    public void maxWatchInterstitialWrapsTheListenerAndUnwatchReleasesIt() throws Exception {
        // The SDK must be running, or the load event below would never reach a verdict.
        StartedSdk.start(UnityPlayer.currentActivity);
        AdManager adManager = AHMaxUnityHelper.getInstance().getAdManager();
        Map<String, MaxInterstitialAd> map = ReflectionUtils.getObjectUsingParameterName(maxManager, adManager.interstitialsName, Map.class);
        // After the watch, the manager's map holds the ad for "max-1", and the test reads it back
        // from there.
        new AHMaxUnityPlugin().watchInterstitial("max-1");
        MaxInterstitialAd ad = map.get("max-1");
        // The listener is a private field of MaxInterstitialAd, so it is read by reflection to see
        // what the watch put there.
        java.lang.reflect.Field field = MaxInterstitialAd.class.getDeclaredField("listener");
        field.setAccessible(true);
        assertNotNull(field.get(ad));
        // The listener on the ad must be the same object the store's handler gives as its ad data;
        // that is, the MibeFen wrapper sits on the ad.
        assertSame(MibeFenInternal.INSTANCE.getAdStore().getAd(AdFormat.INTERSTITIAL, ad).getAdData(), field.get(ad));
        // MAX reports the load of an AppLovin ad whose markup the block list names on the listener the ad carries.
        ((MaxAdListener) field.get(ad)).onAdLoaded(InterstitialFamilyTest.maxAd("max-1", "https://cdn.blocked-ads.example/c"));
        // The verdict arrives asynchronously, so the loop idles the main looper and sleeps 20 ms
        // per round, for at most 100 rounds (about 2 s of sleep), until the result leaves UNKNOWN.
        for (int i = 0; i < 100 && MibeFen.getInterstitialResult(ad).getAdStateResult() == AdStateResult.UNKNOWN; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialResult(ad).getAdStateResult());

        // Unwatching must drop the store entry, so the BLOCKED verdict no longer applies and the
        // result falls back to UNKNOWN.
        new AHMaxUnityPlugin().unwatch(AdFormat.INTERSTITIAL, "max-1");
        assertNull(MibeFenInternal.INSTANCE.getAdStore().getAd(AdFormat.INTERSTITIAL, ad));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdStateResult());
    }

    @Test
    public void levelPlayWatchSetsMibeFenListenerAndUnwatchRestoresTheBridges() throws Exception {
        StartedSdk.start(UnityPlayer.currentActivity);
        // The bridge is created first so that it installs its own interstitial listener on
        // IronSource before the static field is sampled.
        AndroidBridge.getInstance();
        java.lang.reflect.Field field = IronSource.class.getDeclaredField("levelPlayInterstitialListener");
        field.setAccessible(true);
        // The field is static, hence get(null); this value is what unwatch must put back later.
        Object bridgeListener = field.get(null);
        AHLevelPlayPlugin plugin = new AHLevelPlayPlugin();
        // An ad unit id the legacy bridge does not know is only logged: the bridge keeps its listener.
        plugin.watchInterstitial("lobby-interstitial");
        assertSame(bridgeListener, field.get(null));

        // Only the legacy unit id swaps the bridge's listener for a MibeFen one.
        plugin.watchInterstitial(AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
        assertNotNull(field.get(null));
        assertNotSame(bridgeListener, field.get(null));
        // LevelPlay's part: Facebook's instance fills the interstitial with a creative the block list names.
        IronSource.loadInterstitial("facebook", "fb-7", new com.facebook.ads.InterstitialAd(
                "{\"request_id\":\"r-7\",\"html\":\"<a href='https://x.blocked-ads.example/c'>go</a>\"}"));
        // Up to 200 rounds of idling plus a 20 ms sleep, about 4 s, for the LevelPlay path to
        // reach a verdict.
        for (int i = 0; i < 200 && plugin.getLegacyInterstitialState().getAdStateResult() == AdStateResult.UNKNOWN; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(AdStateResult.BLOCKED, plugin.getLegacyInterstitialState().getAdStateResult());

        plugin.unwatch(AdFormat.INTERSTITIAL, AHLevelPlayPlugin.IRONSOURCE_LEGACY_INTERSTITIAL_AD_UNIT_ID);
        // Identity check: unwatch must reinstall the exact bridge listener, not a copy, and reset
        // the legacy state to UNKNOWN.
        assertSame(bridgeListener, field.get(null));
        assertEquals(AdStateResult.UNKNOWN, plugin.getLegacyInterstitialState().getAdStateResult());
    }

    @Test
    public void maxUnwatchOfAnUnknownIdDoesNothing() {
        AdManager adManager = AHMaxUnityHelper.getInstance().getAdManager();
        Map<String, MaxInterstitialAd> map = ReflectionUtils.getObjectUsingParameterName(maxManager, adManager.interstitialsName, Map.class);
        // A snapshot copy is compared afterwards; equal maps show that unwatching unknown ids in
        // all three formats neither removed nor added entries.
        Map<String, MaxInterstitialAd> before = new java.util.HashMap<>(map);
        new AHMaxUnityPlugin().unwatch(AdFormat.INTERSTITIAL, "unknown-id");
        new AHMaxUnityPlugin().unwatch(AdFormat.REWARDED, "unknown-id");
        new AHMaxUnityPlugin().unwatch(AdFormat.BANNER, "unknown-id");
        assertEquals(before, map);
    }
}
