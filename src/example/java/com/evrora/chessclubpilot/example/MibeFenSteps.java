/*
 * Runs the ad-quality SDK through two starts against a local server and records what each one
 * produced as example steps. The three system properties and the active account must be set before
 * the first start, because every later step reads from that server's request log. After the first
 * start it polls until the startup report shows up, then reads back the stored flags, the logged
 * requests and the adapter tables. The second start clears the "com_geoedge_storage" preferences
 * first and reports only the requests logged after it began. Each call to initialize resets its
 * own shared state, so the two starts can run back to back.
 */
package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import localserver.MibeFenRoutes;
import p.haeg.adnetwork.AHConfig;
import p.haeg.adnetwork.AdUnitRegistry;
import p.haeg.adnetwork.AdapterManager;
import p.haeg.adnetwork.InitState;
import p.haeg.adnetwork.MibeFenInternal;
import p.haeg.adnetwork.SharedPrefs;

/**
 * Ad-quality SDK: init against the local config server with the app's account, what the SDK stored,
 * and a second run with an empty api key, which the server refuses (403) and the SDK stops on.
 */
final class MibeFenSteps {
    private MibeFenSteps() {}

    /**
     * Used as the api key on the first start. The second start uses "", which is never added to
     * the server's active list.
     */
    static final String ACCOUNT = "chessclubpilot-account";

    static void run(Activity activity) {
        LocalServer server = LocalServer.start();
        // All three endpoints share the server's base URL, so every request the SDK makes shows up
        // under a /mibefen path in the server's log.
        System.setProperty("mibefen.config.url", server.baseUrl() + "/mibefen/cdn/");
        System.setProperty("mibefen.api.url", server.baseUrl() + "/mibefen/api/");
        System.setProperty("mibefen.wrapper.url", server.baseUrl() + "/mibefen/wrapper.js");
        MibeFenRoutes.activeAccounts.add(ACCOUNT);
        // The app uses the SDK as its direct mediation, so the listener is told of success.
        MibeFen.useAsDirectMediation();

        Example.step("mibefen init", initialize(activity, ACCOUNT));
        // The startup report (PIMP) is posted once the config sync has succeeded.
        for (int i = 0; i < 60 && !requests(server).contains("sdkpimp"); i++) sleep();
        SharedPrefs prefs = SharedPrefs.getInstance();
        // Missing flags read false, except client_active, which defaults to true. A true value
        // there therefore means either stored active or never written.
        Example.step("mibefen stored", "block list cached=" + prefs.getBoolean("ge_bl_exist", false)
                + " (version " + AHConfig.INSTANCE.getBlockListConfig().getBlVersion() + ")"
                + ", sdk config cached=" + prefs.getBoolean("ge_sdk_c_exist", false)
                + " (" + AHConfig.INSTANCE.getSdkConfig().getConfig().length() + " keys)"
                + ", a/b test cached=" + prefs.getBoolean("ge_sdk_abt_exist", false)
                + ", wrapper cached=" + prefs.getBoolean("ge_sdk_w_exist", false)
                + ", account active=" + prefs.getBoolean("client_active", true));
        Example.step("mibefen server saw", requests(server));
        AdapterManager adapters = AdapterManager.getDefaultInstance();
        // resolveAdSdk is given a mediation adapter class name under MAX and reports the network
        // it maps to. The getAdObject result is shown only by its class name.
        Example.step("mibefen adapter tables", "admob supported=" + adapters.isSdkSupported(AdSdk.ADMOB)
                + ", adapter of com.google.ads.mediation.admob.AdMobAdapter="
                + adapters.resolveAdSdk(AdSdk.MAX, "com.google.ads.mediation.admob.AdMobAdapter", AdFormat.BANNER)
                + ", admob interstitial config=" + adapters.getAdObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL).getClass().getSimpleName());

        // A second run on a fresh install, with no api key.
        activity.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE).edit().clear().commit();
        // The request count before the second start. The last step lists only entries from this
        // index onward.
        int seen = server.requests().size();
        Example.step("mibefen init, empty api key", initialize(activity, ""));
        // client_last_key is printed inside quotes, so a stored empty key shows as "" and a
        // missing one as "null".
        Example.step("mibefen stored", "account active=" + prefs.getBoolean("client_active", true)
                + ", refused key=\"" + prefs.getString("client_last_key", null) + "\""
                + ", block list cached=" + prefs.getBoolean("ge_bl_exist", false)
                + ", started=" + MibeFenInternal.INSTANCE.getInitStartedFlag().get());
        // subList is taken from the count saved before the second start up to the current size.
        // Only that start's requests are listed.
        Example.step("mibefen server saw", requests(server.requests().subList(seen, server.requests().size())));
    }

    /** Starts the SDK and waits for the listener's answer, a refused account's failure included. */
    static String initialize(Activity activity, String apiKey) {
        // The default configuration has the SDK enabled and auto-mute on.
        return initialize(activity, apiKey, new AHSdkConfiguration.Builder().enable(true).autoMute(true).build());
    }

    /**
     * The active flag is set to true and the dashboard state to NotInitialized before each start.
     * This way, a previous run's refusal or Initialized state cannot end the wait below early.
     * Returns the listener's text, a started note, or a timeout note.
     */
    static String initialize(Activity activity, String apiKey, AHSdkConfiguration configuration) {
        // An atomic reference, so a value set inside the listener is visible to the polling loop
        // on whichever thread the listener runs.
        AtomicReference<String> result = new AtomicReference<>();
        SharedPrefs.getInstance(activity).putBoolean("client_active", true);
        AdUnitRegistry.INSTANCE.setCurrentSettings(InitState.NotInitialized.INSTANCE);
        MibeFen.initialize(activity, apiKey, configuration,
                new OnMibeFenInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                        result.set("listener onSuccess");
                    }

                    @Override
                    public void onFailure(@NonNull InitializationFailureReason reason) {
                        result.set("listener onFailure " + reason);
                    }
                });
        // The deadline is wall-clock time. Each pass idles the main looper, checks the init state,
        // and then sleeps 50 ms.
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The listener hears only a mediation's start; an app's own start shows on the dashboard's init state.
            if (!MibeFenInternal.INSTANCE.getAdQualityManager().isMediationIntegrated()
                    && AdUnitRegistry.INSTANCE.getCurrentSettings() == InitState.Initialized.INSTANCE) {
                return "started (init state Initialized; the listener hears only a mediation's start)";
            }
            sleep();
        }
        // Both outcomes come from the same reference: null means neither listener method ran
        // within 15 s.
        return result.get() == null ? "no answer in 15 s" : result.get();
    }

    private static String requests(LocalServer server) {
        return requests(server.requests());
    }
    /**
     * Only paths starting with /mibefen are kept. The separator goes before every entry except the
     * first, so two requests give "GET /a, POST /b" and an empty list gives "".
     */
    static String requests(java.util.List<LocalServer.Request> list) {
        StringBuilder out = new StringBuilder();
        for (LocalServer.Request r : list) {
            if (r.path.startsWith("/mibefen")) out.append(out.length() == 0 ? "" : ", ").append(r.method).append(' ').append(r.path);
        }
        return out.toString();
    }

    /**
     * A 50 ms pause. On interrupt it sets the thread's interrupt flag again instead of throwing.
     */
    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
