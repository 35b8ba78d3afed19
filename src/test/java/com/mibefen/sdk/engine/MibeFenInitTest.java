/*
 * Robolectric tests of the ad-quality SDK's start against a local server. They cover four cases: a
 * successful start that caches configs and posts the startup report, an empty key answered with
 * CONFIG_FAILED, a failed fetch that keeps the cached block list, and the block list's cache
 * lifetime. setUp gives each test a new SharedPrefs store, database helper and activity, and it
 * sees the app-foreground event before any init. init starts the SDK and waits until the listener
 * answers or the SDK has stopped. await idles the main looper until a condition holds and fails
 * after 10 s. The tests observe fetches and posts only through the server's request log.
 */
package com.mibefen.sdk.engine;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import localserver.LocalServer;
import localserver.MibeFenRoutes;
import p.haeg.adnetwork.AHConfig;
import p.haeg.adnetwork.AdDatabaseHelper;
import p.haeg.adnetwork.AdLifecycleEvent;
import p.haeg.adnetwork.AdUnitRegistry;
import p.haeg.adnetwork.InitState;
import p.haeg.adnetwork.MibeFenInternal;
import p.haeg.adnetwork.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MibeFenInitTest {
    /**
     * The only key these tests add to the server's active list. The empty-key test relies on ""
     * not being on it.
     */
    private static final String ACCOUNT = "test-account";
    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = LocalServer.start();
        // Set before any init. The tests compare logged paths built from these prefixes, such as
        // /mibefen/cdn/test-account/config.json.
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        MibeFenRoutes.activeAccounts.add(ACCOUNT);
        // each test is a fresh install; the store is swapped in one step, with no moment without one, as the
        // previous test's startup tasks (UAN, PIMP) may still be reading it
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume, so it can be passed to
        // MibeFen.initialize.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's first foreground, posted once per process when the SDK first starts, is handled before the init,
        // so whether the SDK's foreground reload (a block-list refresh) sees it no longer depends on thread timing
        AtomicBoolean foreground = new AtomicBoolean(ForegroundActivityManager.INSTANCE.isAppInForeground());
        // A Kotlin Function1, so the lambda has to return Unit.INSTANCE.
        Function1<Object, Unit> seen = event -> { foreground.set(true); return Unit.INSTANCE; };
        MibeFenInternal.INSTANCE.getEventBus().collect(AdLifecycleEvent.APP_ON_FOREGROUND, seen);
        ForegroundActivityManager.INSTANCE.start();
        // Waits up to 10 s. The collector is removed straight after, so foreground events in the
        // test body do not reach this flag.
        await(foreground::get);
        MibeFenInternal.INSTANCE.getEventBus().unregister(AdLifecycleEvent.APP_ON_FOREGROUND, seen);
        MibeFen.useAsDirectMediation();
    }

    @Test
    public void initLoadsAndCachesTheConfigsThenReportsSuccessAndPostsPimp() {
        assertEquals("success", init(ACCOUNT));
        SharedPrefs prefs = SharedPrefs.getInstance();
        assertTrue(MibeFenInternal.INSTANCE.getInitStartedFlag().get());
        // A start on the app's own account is expected to leave the dashboard state as
        // Initialized.
        assertEquals(InitState.Initialized.INSTANCE, AdUnitRegistry.INSTANCE.getCurrentSettings()); // the dashboard's init state
        assertTrue(AHConfig.INSTANCE.getBlockListConfig().isEnabled());
        assertTrue(AHConfig.INSTANCE.getSdkConfig().isSdkAvailable());
        // readLocalFile takes the file name and its existence flag. The cached block list must
        // name this account in its accountType field.
        assertTrue(prefs.readLocalFile("bl_ge.txt", "ge_bl_exist").contains("\"accountType\":\"" + ACCOUNT + "\""));
        assertTrue(prefs.getBoolean("ge_sdk_c_exist", false) && prefs.getBoolean("ge_sdk_abt_exist", false));
        // The startup report is posted after success, so the test waits for it instead of
        // asserting at once.
        await(() -> paths("POST").contains("/mibefen/api/v1/sdkpimp"));
    }

    @Test
    public void emptyKeyIsRefusedWith403AndStopsTheSdk() {
        // The reason arrives through onFailure. init would return "stopped" if the SDK had halted
        // without calling the listener.
        assertEquals("failure CONFIG_FAILED", init(""));
        SharedPrefs prefs = SharedPrefs.getInstance();
        // With an empty key, the config request uses "null" as the path segment:
        // /mibefen/cdn/null/config.json.
        assertTrue(paths("GET").contains("/mibefen/cdn/null/config.json"));
        assertFalse(AHConfig.INSTANCE.getBlockListConfig().isAllowed());
        assertEquals("", prefs.getString("client_last_key", null));
        // Defaults to true, so reading false proves the flag was written as false.
        assertFalse(prefs.getBoolean("ge_bl_exist", true));
        assertFalse(MibeFenInternal.INSTANCE.getInitStartedFlag().get());
        assertTrue(AdUnitRegistry.INSTANCE.getCurrentSettings() instanceof InitState.Failed);
    }

    @Test
    public void failedFetchKeepsTheCachedBlockList() {
        assertEquals("success", init(ACCOUNT));
        // Zeroing the last update time makes the cached list old enough for the next start to try
        // a fetch. That fetch goes to a path outside the /mibefen routes.
        SharedPrefs.getInstance().putLong("bl_last_update", 0);
        System.setProperty("mibefen.config.url", server.baseUrl() + "/nowhere/");
        assertEquals("success", init(ACCOUNT));
        assertTrue(AHConfig.INSTANCE.getBlockListConfig().isEnabled());
        assertTrue(AHConfig.INSTANCE.getBlockListConfig().isAllowed());
    }

    @Test
    public void cachedBlockListIsUsedUntilItExpires() {
        // POSTs already logged, so the wait below only ends on a new one from this start.
        int posts = paths("POST").size();
        assertEquals("success", init(ACCOUNT));
        // The startup report ends the first sync cycle.
        await(() -> paths("POST").size() > posts);
        long gets = settledBlockListGets(); // wake-ups left by earlier starts in this process land first
        assertEquals("success", init(ACCOUNT));
        // While the cache is fresh, the second start adds no config GET.
        assertEquals(gets, blockListGets());
        // Dating the last update 3 h back (10,800,000 ms) makes the cache expire, so the third
        // start fetches again.
        SharedPrefs.getInstance().putLong("bl_last_update", System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        assertEquals("success", init(ACCOUNT));
        assertTrue(blockListGets() > gets); // fetched again (twice when an earlier start's sync loop also wakes)
    }

    /**
     * Returns "success", "failure <reason>", or "stopped". "stopped" means the block list is no
     * longer allowed and the SDK has cleared its listener without answering.
     */
    private String init(String apiKey) {
        AtomicReference<String> result = new AtomicReference<>();
        MibeFen.initialize(activity, apiKey, new AHSdkConfiguration.Builder().enable(true).build(),
                new OnMibeFenInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onFailure(@NonNull InitializationFailureReason reason) {
                        result.set("failure " + reason);
                    }
                });
        await(() -> result.get() != null || (!AHConfig.INSTANCE.getBlockListConfig().isAllowed()
                && MibeFenInternal.INSTANCE.getInitializationListener() == null));
        return result.get() != null ? result.get() : "stopped";
    }

    /**
     * Repeats 700 ms windows of main-looper idling until the count stays the same for a whole
     * window. For example, 3 then 4 runs another window, and 4 then 4 returns 4.
     */
    private long settledBlockListGets() {
        long count;
        do {
            count = blockListGets();
            long end = System.currentTimeMillis() + 700;
            while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper();
        } while (count != blockListGets());
        return count;
    }

    private long blockListGets() {
        // Counts logged requests of any method for this account's config path.
        return server.requests().stream().filter(r -> r.path.equals("/mibefen/cdn/" + ACCOUNT + "/config.json")).count();
    }

    private List<String> paths(String method) {
        return server.requests().stream().filter(r -> r.method.equals(method)).map(r -> r.path).collect(Collectors.toList());
    }

    /**
     * A 10 s wall-clock limit. Each miss idles the main looper and sleeps 20 ms, and an interrupt
     * fails the test.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
