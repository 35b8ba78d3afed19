/*
 * Tests AdapterManager in two setups. In the first, the SDK is initialized against a local server.
 * The test then waits until the manager holds adapter configs and queries SDK support,
 * adapter-class resolution, the shared pattern and the per-network, per-format adapter objects. In
 * the second, a hand-set global SDK config whose format sections are of the wrong JSON type must
 * still yield adapter objects. Both tests touch process-wide state (system properties, singletons,
 * the global SDK config), so each resets or restores what it changes.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import localserver.LocalServer;
import localserver.MibeFenRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdapterManagerTest {

    @Test
    public void startLoadsTheAdapterTablesAndBuildsConfigsFromThem() throws Exception {
        // The server must be running before its base URL is read into the properties below.
        LocalServer server = LocalServer.start();
        // These properties point the config, API and wrapper script fetches at the local server,
        // so they must be set before initialize runs.
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        // The routes must list the account id passed to initialize below as active.
        MibeFenRoutes.activeAccounts.add("cfg-account");
        // Both singletons are cleared so initialize builds fresh ones rather than reusing state
        // left by an earlier test in the same JVM.
        SharedPrefs.instance = null;
        AdapterManager.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MibeFen.useAsDirectMediation();
        MibeFen.initialize(activity, "cfg-account", new AHSdkConfiguration.Builder().enable(true).build(),
                new OnMibeFenInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(@NonNull InitializationFailureReason reason) {
                    }
                });
        // This polls up to 300 rounds of 50 ms, about 15 seconds. Each round idles the main looper
        // so work posted to the main thread runs. The loop stops as soon as the instance exists
        // and reports configs.
        for (int i = 0; i < 300 && (AdapterManager.instance == null || !AdapterManager.instance.hasAdapterConfigs()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        synchronized (AdapterManager.lock) { // the reload holds the lock until its tables are all loaded
            assertTrue(AdapterManager.instance.hasAdapterConfigs());
        }
        AdapterManager manager = AdapterManager.getDefaultInstance();

        assertTrue(manager.isSdkSupported(AdSdk.ADMOB));
        assertFalse(manager.isSdkSupported(AdSdk.SMAATO));
        // MAX mediating a banner through AdMob's adapter class resolves to ADMOB.
        assertEquals(AdSdk.ADMOB, manager.resolveAdSdk(AdSdk.MAX, "com.google.ads.mediation.admob.AdMobAdapter", AdFormat.BANNER));
        // ADMOB and GAM stand for each other; unknown names and formats give NONE.
        assertEquals(AdSdk.GAM, manager.resolveAdSdk(AdSdk.GAM, "com.google.ads.mediation.admob.AdMobAdapter", AdFormat.BANNER));
        assertEquals(AdSdk.NONE, manager.resolveAdSdk(AdSdk.MAX, "other", AdFormat.BANNER));
        assertEquals(AdSdk.NONE, manager.resolveAdSdk(AdSdk.MAX, "com.google.ads.mediation.admob.AdMobAdapter", AdFormat.NATIVE));
        // The check uses find, not matches, so the pattern only has to occur somewhere in the
        // attribute text.
        assertTrue(manager.getSplPattern().matcher("src=\"https://cdn.example/v/a.mp4\"").find());

        // The cast holds only if the manager's table maps ADMOB and INTERSTITIAL to this adapter
        // class. The md of 4 and first key "ad_id" come from the served config.
        AdMobInterstitialAdapter interstitial = (AdMobInterstitialAdapter) manager.getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
        assertEquals(4, interstitial.getMdConfig().getMd());
        assertEquals("ad_id", interstitial.getConfigList().get(0).getKey());
        // The same instance comes back on a second lookup, so adapter objects are cached per SDK
        // and format, not rebuilt.
        assertSame(interstitial, manager.getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL));
        // Combinations without an adapter give null rather than a default object.
        assertNull(manager.getAdObject(AdSdk.MESON, AdFormat.NATIVE));
        assertNull(manager.getAdObject(AdSdk.AMAZON, AdFormat.REWARDED));
    }

    @Test
    public void aFormatSectionThatIsNotAnObjectGivesDefaultConfigs() throws Exception {
        // The SDK config is global, so the original is kept here and put back in the finally
        // block, even if an assertion fails.
        JSONObject stored = AHConfig.INSTANCE.getSdkConfig().getConfig();
        // Each network's format section has a different wrong type: null, a string, an array and a
        // number.
        AHConfig.INSTANCE.getSdkConfig().setConfig(new JSONObject("{\"adSdks\":{\"chartboost\":{\"banner\":null},"
                + "\"fyber\":{\"interstitial\":\"none\"},\"prebid\":{\"banner\":[]},\"amazon\":{\"banner\":1}}}"));
        try {
            // The manager is built directly instead of through the singleton, so it reads the
            // config just set.
            AdapterManager manager = new AdapterManager(false);
            assertNotNull(manager.getAdObject(AdSdk.CHARTBOOST, AdFormat.BANNER));
            assertNotNull(manager.getAdObject(AdSdk.FYBER, AdFormat.INTERSTITIAL));
            assertNotNull(manager.getAdObject(AdSdk.PREBID, AdFormat.BANNER));
            assertNotNull(manager.getAdObject(AdSdk.AMAZON, AdFormat.BANNER));
        } finally {
            AHConfig.INSTANCE.getSdkConfig().setConfig(stored);
        }
    }
}
