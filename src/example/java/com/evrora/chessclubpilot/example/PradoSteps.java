/*
 * Drives the Prado ad SDK through one scripted run under Robolectric, against a local HTTP server,
 * and reports each callback through Example.step. It points the SDK's environment URLs at the
 * server, initializes the SDK, and runs banner, interstitial, rewarded, bid and no-fill flows. It
 * then drives the same ads through the AppLovin MAX adapter, the Unity bridge and the Amazon APS
 * adapter. Page finds each SDK WebView in the activity's view tree by a URL fragment and plays the
 * page script's part through the JavaScript bridge. The await and idle helpers pump the main
 * looper between steps. The order matters: the SDK must be initialized before the ad steps, and
 * the static SEEN set makes each page match only once across the whole run.
 */
package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.galvodex.ads.banners.PradoBannerAdCallback;
import co.galvodex.ads.banners.PradoBannerView;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAd;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAdCallback;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAd;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAdCallback;
import co.galvodex.rtb.PradoBid;
import co.galvodex.rtb.PradoBidCallback;
import co.galvodex.sdk.Prado;
import co.galvodex.sdk.PradoError;
import co.galvodex.sdk.PradoInitializationListener;

import com.cymevia.general.utils.ConstantDef;
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;
import com.cymevia.sdk.utils.TestUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import android.os.Bundle;

import co.galvodex.platforms.PradoUnityBridge;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps_renlarix_adapter.ApsRenlaRixAdapter;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.PradoMediationAdapter;
import com.applovin.sdk.AppLovinSdk;
import com.renlarix.sdk.RenlaRix;

import localserver.LocalServer;
import localserver.PradoRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Prado SDK: init against the local server, banner, interstitial, rewarded, bid, signal and OM.
 * Robolectric's WebView runs no script, so these steps do the ad and bidder pages' part through the
 * SDK's JavaScript bridge (KPBridge), as the pages served by the local server would.
 */
final class PradoSteps {

    private PradoSteps() {
    }

    /**
     * Checked exceptions from any step become an IllegalStateException, so the first failure stops
     * the remaining steps and the caller needs no throws clause.
     */
    static void run(Activity activity) {
        try {
            steps(activity);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void steps(Activity activity) throws Exception {
        // The server's base URL feeds both the environment API URL and the waterfall override
        // below, so every SDK request reaches the local server.
        LocalServer server = LocalServer.start();
        // The device has no Google Play services: the advertising id service does not bind.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Settings of a test build: the environment URLs point at the local server.
        ConstantDef.isMultiEnv = true;
        TestUtils.INSTANCE.setEnvApiUrl(activity, server.baseUrl());
        TestUtils.INSTANCE.setOverrideWaterfallUrl(activity, server.baseUrl() + "/api/waterfall");

        // The MAX adapter's load and show run here, before Prado.initialize, so the
        // missing-parameter and show-before-init paths report on an uninitialized SDK.
        maxBeforeInit(activity);
        // Two initialize calls back to back: the first passes values that its step label calls a
        // bad publisher id, the second passes the pair used everywhere else. await then polls
        // isInitialized for up to 5 s, and the following step prints whatever isInitialized
        // reports at that point.
        Prado.initialize(activity, "12ab", "token", initListener("prado init (bad publisher id)"));
        Prado.initialize(activity, "12345", "c2VjcmV0LXRva2Vu", initListener("prado init"));
        await(Prado::isInitialized);
        Example.step("prado initialized", Prado.isInitialized() + " sdk " + Prado.getSDKVersion());

        // The banner signal is printed through decode, which shows its widget_type, its
        // publisher_id and its key names instead of the Base64 text.
        Example.step("prado signal (banner)", decode(PradoBannerView.getSignal()));

        banner(activity);
        interstitial(activity);
        rewarded(activity);
        bid(activity);
        // OM session events are the ShadowLog entries tagged OMID, joined with " | "; with no
        // entries the text is empty and the count is 0.
        Example.step("prado OM", ShadowLog.getLogsForTag("OMID").size() + " session events: "
                + ShadowLog.getLogsForTag("OMID").stream().map(l -> l.msg).reduce((a, b) -> a + " | " + b).orElse(""));

        // Fill is switched off only around this rewarded load, which the step label names the
        // no-fill case. await waits until any callback has set last, and fill is switched back on
        // so the MAX, Unity and APS steps can load ads.
        PradoRoutes.fill = false;
        RewardedPrinter noFill = new RewardedPrinter("prado rewarded (no fill)");
        PradoRewardedAd.load(activity, noFill);
        await(() -> noFill.last != null);
        PradoRoutes.fill = true;

        max(activity);
        unity(activity);
        aps(activity);
    }

    // ---- AppLovin MAX: the host loads PradoMediationAdapter and passes the network's server parameters.

    private static MaxAdapterResponseParameters maxParameters(String publisherId, String token) {
        // A null argument leaves its key out, so maxParameters(null, null) gives an empty
        // custom_parameters bundle; the returned lambda hands that same server bundle to the
        // adapter on every call.
        Bundle custom = new Bundle();
        if (publisherId != null) custom.putString("publisher_id", publisherId);
        if (token != null) custom.putString("token", token);
        Bundle server = new Bundle();
        server.putBundle("custom_parameters", custom);
        return () -> server;
    }

    private static void maxBeforeInit(Activity activity) {
        // One adapter tries a load with no publisher id or token and then a show with nothing
        // loaded; each call reports through its own labelled printer.
        PradoMediationAdapter adapter = new PradoMediationAdapter(new AppLovinSdk());
        MaxPrinter listener = new MaxPrinter("max interstitial (missing parameters)");
        adapter.loadInterstitialAd(maxParameters(null, null), activity, listener);
        adapter.showInterstitialAd(maxParameters(null, null), activity, new MaxPrinter("max show (before init)"));
    }

    private static void max(Activity activity) {
        PradoMediationAdapter adapter = new PradoMediationAdapter(new AppLovinSdk());
        // The initialization parameters are an empty anonymous object; the completion lambda
        // prints the status together with the adapter and SDK versions.
        adapter.initialize(new MaxAdapterInitializationParameters() { }, activity,
                (status, message) -> Example.step("max initialize", status + " adapter " + adapter.getAdapterVersion() + " sdk " + adapter.getSdkVersion()));
        MaxAdapterResponseParameters parameters = maxParameters("12345", "c2VjcmV0LXRva2Vu");

        MaxPrinter banner = new MaxPrinter("max banner") {
            @Override public void onAdViewAdLoaded(View adView) {
                super.onAdViewAdLoaded(adView);
                // MAX puts the ad view into its banner container.
                activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        };
        // After the banner page is found, ready and then shown play its script; the overridden
        // onAdViewAdLoaded has already added the view to the activity.
        adapter.loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, banner);
        Page bannerPage = Page.await(activity, "widget_type=banner");
        bannerPage.ready();
        bannerPage.shown();

        MaxPrinter interstitial = new MaxPrinter("max interstitial");
        adapter.loadInterstitialAd(parameters, activity, interstitial);
        Page page = Page.await(activity, "widget_type=interstitial");
        page.ready();
        // The order is load, wait for the page, ready, show, idle so the show's posted work runs,
        // then shown for the impression and close. The second show after close uses a new printer
        // so its callbacks are labelled apart.
        adapter.showInterstitialAd(parameters, activity, interstitial);
        idle();
        page.shown();
        page.close();
        adapter.showInterstitialAd(parameters, activity, new MaxPrinter("max interstitial (shown again)"));

        MaxPrinter rewarded = new MaxPrinter("max rewarded");
        adapter.loadRewardedAd(parameters, activity, rewarded);
        page = Page.await(activity, "widget_type=rewarded");
        page.ready();
        adapter.showRewardedAd(parameters, activity, rewarded);
        idle();
        page.shown();
        page.close();
        // onDestroy is followed by idle so any teardown that the adapter posts to the main looper
        // runs before the Unity section starts.
        adapter.onDestroy();
        idle();
    }

    /**
     * One printer implements all three MAX listener interfaces, so a single instance can serve
     * both load and show for any format; each callback prints its step label and the event name.
     */
    private static class MaxPrinter implements MaxAdViewAdapterListener, MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        private final String step;
        MaxPrinter(String step) { this.step = step; }
        @Override public void onAdViewAdLoaded(View adView) { Example.step(step, "onAdViewAdLoaded " + adView.getClass().getSimpleName()); }
        @Override public void onAdViewAdLoadFailed(MaxAdapterError error) { Example.step(step, "onAdViewAdLoadFailed " + error); }
        @Override public void onAdViewAdDisplayed() { Example.step(step, "onAdViewAdDisplayed"); }
        @Override public void onAdViewAdDisplayFailed(MaxAdapterError error) { Example.step(step, "onAdViewAdDisplayFailed " + error); }
        @Override public void onAdViewAdHidden() { Example.step(step, "onAdViewAdHidden"); }
        @Override public void onInterstitialAdLoaded() { Example.step(step, "onInterstitialAdLoaded"); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { Example.step(step, "onInterstitialAdLoadFailed " + error); }
        @Override public void onInterstitialAdDisplayed() { Example.step(step, "onInterstitialAdDisplayed"); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { Example.step(step, "onInterstitialAdDisplayFailed " + error); }
        @Override public void onInterstitialAdHidden() { Example.step(step, "onInterstitialAdHidden"); }
        @Override public void onRewardedAdLoaded() { Example.step(step, "onRewardedAdLoaded"); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { Example.step(step, "onRewardedAdLoadFailed " + error); }
        @Override public void onRewardedAdDisplayed() { Example.step(step, "onRewardedAdDisplayed"); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { Example.step(step, "onRewardedAdDisplayFailed " + error); }
        @Override public void onRewardedAdHidden() { Example.step(step, "onRewardedAdHidden"); }
        /**
         * The reward is printed as its label in quotes followed by its amount.
         */
        @Override public void onUserRewarded(MaxReward reward) { Example.step(step, "onUserRewarded '" + reward.getLabel() + "' " + reward.getAmount()); }
    }

    // ---- Unity: the game's C# calls the bridge; the bridge's messages reach the game object through the Unity player.

    private static void unity(Activity activity) {
        // The log is cleared first so that only this section's UnityPlayer messages count. The
        // await then returns at the first UnityPlayer message, and showRewardedAd runs before any
        // load.
        ShadowLog.clear();
        PradoUnityBridge bridge = PradoUnityBridge.getInstance(activity);
        bridge.initialize(activity, "12345", "c2VjcmV0LXRva2Vu", "2022.3.20f1", "PradoAds");
        await(() -> !ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        bridge.showRewardedAd();
        unityMessages("unity init, show before load");

        // Each Unity format follows the same sequence: bridge load, find the page, ready, bridge
        // show, idle, shown and close. unityMessages then prints and clears what reached the game
        // object.
        bridge.loadBannerAd(true);
        Page page = Page.await(activity, "widget_type=banner");
        page.ready();
        page.shown();
        bridge.hideBannerAd();
        idle();
        unityMessages("unity banner");

        bridge.loadInterstitialAd();
        page = Page.await(activity, "widget_type=interstitial");
        page.ready();
        bridge.showInterstitialAd();
        idle();
        page.shown();
        page.close();
        unityMessages("unity interstitial");

        bridge.loadRewardedAd();
        page = Page.await(activity, "widget_type=rewarded");
        page.ready();
        bridge.showRewardedAd();
        idle();
        page.shown();
        page.close();
        unityMessages("unity rewarded");
    }

    /**
     * Because the log is cleared after printing, each call reports only the UnityPlayer messages
     * since the previous call, joined with " | ", or an empty string if there were none.
     */
    private static void unityMessages(String step) {
        Example.step(step, ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).reduce((a, b) -> a + " | " + b).orElse(""));
        ShadowLog.clear();
    }

    // ---- Amazon APS: the host loads ApsRenlaRixAdapter and hands it the won ad with its bridging extra.

    private static void aps(Activity activity) throws Exception {
        AdRegistration.setContext(activity);
        // The timestamp appended to adm makes the markup differ on every run. The same extra
        // object is reused for the banner, the interstitial and the rewarded ad below.
        JSONObject extra = new JSONObject().put("placementId", "renlarix-placement-1").put("adm", "renlarix-markup-" + System.currentTimeMillis());

        // The first banner load uses a fresh adapter while the static sdkVersion is set to one
        // value; the version is then changed before the adapter that is used for the rest of this
        // section.
        RenlaRix.sdkVersion = "1.10.4";
        new ApsRenlaRixAdapter().loadAdView(activity, new ApsAd(extra, ApsAdFormat.BANNER), apsListener("aps banner (renlarix 1.10.4)"));
        RenlaRix.sdkVersion = "1.11.0";
        ApsRenlaRixAdapter adapter = new ApsRenlaRixAdapter();
        adapter.initialize(activity, (status, message) -> Example.step("aps initialize", status + " " + message + ", bidder sdk " + adapter.getBidderSDKVersion()));
        Example.step("aps signal", adapter.getSignal());
        // getSignal is called once, then await waits for an ApsMetrics log entry starting with
        // RENLARIX_ONTOKEN_GENERATION, and getSignal is called again so both results can be
        // compared.
        await(() -> ShadowLog.getLogsForTag("ApsMetrics").stream().anyMatch(l -> l.msg.startsWith("RENLARIX_ONTOKEN_GENERATION")));
        Example.step("aps signal (next call)", adapter.getSignal());

        // An ApsAd with an empty JSON object is the no-bridging-extra case; the next ad carries
        // the extra and uses the MREC format.
        adapter.loadAdView(activity, new ApsAd(new JSONObject(), ApsAdFormat.BANNER), apsListener("aps banner (no bridging extra)"));
        ApsAd banner = new ApsAd(extra, ApsAdFormat.MREC);
        adapter.loadAdView(activity, banner, apsListener("aps banner"));
        idle();
        // After idle, the step prints the class name of the view that the adapter set on the
        // ApsAd, and cleanUp then releases the banner.
        Example.step("aps banner view", banner.getAdView().getView().getClass().getSimpleName());
        adapter.cleanUp();

        // The interstitial and rewarded ads pass a null format. Fetch or load is followed by idle
        // before show, so the load's posted work finishes first.
        ApsAd interstitial = new ApsAd(extra, null);
        ApsAdListener listener = apsListener("aps interstitial");
        adapter.fetchInterstitialAd(activity, interstitial, listener);
        idle();
        adapter.showInterstitialAd(activity, interstitial, listener);
        idle();

        ApsAd rewarded = new ApsAd(extra, null);
        listener = apsListener("aps rewarded");
        adapter.showRewaredAd(activity, rewarded, listener);
        // The newest ApsMetrics entry records what the early show logged; the list must not be
        // empty here, or get throws IndexOutOfBoundsException.
        Example.step("aps rewarded", "shown before load: " + ShadowLog.getLogsForTag("ApsMetrics").get(ShadowLog.getLogsForTag("ApsMetrics").size() - 1).msg);
        adapter.loadRewardedAd(activity, rewarded, listener);
        idle();
        adapter.showRewaredAd(activity, rewarded, listener);
        idle();
    }

    /**
     * Each of the eight APS callbacks prints only its own name under the given step label.
     */
    private static ApsAdListener apsListener(String step) {
        return new ApsAdListener() {
            @Override public void onAdLoaded(ApsAd ad) { Example.step(step, "onAdLoaded"); }
            @Override public void onAdFailedToLoad(ApsAd ad) { Example.step(step, "onAdFailedToLoad"); }
            @Override public void onAdClicked(ApsAd ad) { Example.step(step, "onAdClicked"); }
            @Override public void onAdClosed(ApsAd ad) { Example.step(step, "onAdClosed"); }
            @Override public void onAdError(ApsAd ad) { Example.step(step, "onAdError"); }
            @Override public void onAdOpen(ApsAd ad) { Example.step(step, "onAdOpen"); }
            @Override public void onImpressionFired(ApsAd ad) { Example.step(step, "onImpressionFired"); }
            @Override public void onVideoCompleted(ApsAd ad) { Example.step(step, "onVideoCompleted"); }
        };
    }

    /**
     * The banner is placed at the bottom centre, loaded, played through ready and shown, and
     * closed; idle lets the close's posted work run.
     */
    private static void banner(Activity activity) {
        PradoBannerView banner = new PradoBannerView(activity);
        banner.setBannerPosition(PradoBannerView.Position.BOTTOM_CENTER);
        banner.setBannerCallback(new PradoBannerAdCallback() {
            @Override public void onAdLoaded() { Example.step("prado banner", "onAdLoaded"); }
            @Override public void onAdFailedToLoad(PradoError error) { Example.step("prado banner", "onAdFailedToLoad " + error); }
            @Override public void onAdShown() { Example.step("prado banner", "onAdShown"); }
            @Override public void onAdFailedToShow(PradoError error) { Example.step("prado banner", "onAdFailedToShow " + error); }
            @Override public void onAdImpression() { Example.step("prado banner", "onAdImpression"); }
            @Override public void onAdClosed() { Example.step("prado banner", "onAdClosed"); }
        });
        banner.load();
        Page page = Page.await(activity, "widget_type=banner");
        page.ready();
        page.shown();
        banner.close();
        idle();
    }

    private static void interstitial(Activity activity) {
        // The one-element array lets the callback hand the loaded ad back to this method.
        // loaded[0] is read only after ready, so onAdLoaded must have run by then, or show throws
        // NullPointerException.
        PradoInterstitialAd[] loaded = new PradoInterstitialAd[1];
        PradoInterstitialAd.load(activity, interstitialCallback("prado interstitial", loaded));
        Page page = Page.await(activity, "widget_type=interstitial");
        page.ready();
        loaded[0].show();
        idle();
        page.shown();
        page.close();
        // The same ad is shown a second time after it was closed, and it reports through the same
        // callback label.
        loaded[0].show();
        idle();
    }

    private static void rewarded(Activity activity) {
        PradoRewardedAd[] loaded = new PradoRewardedAd[1];
        // The anonymous subclass keeps the normal printing and also stores the ad so that it can
        // be shown after the page is ready.
        PradoRewardedAd.load(activity, new RewardedPrinter("prado rewarded") {
            @Override public void onAdLoaded(PradoRewardedAd ad) { super.onAdLoaded(ad); loaded[0] = ad; }
        });
        Page page = Page.await(activity, "widget_type=rewarded");
        page.ready();
        loaded[0].show();
        idle();
        page.shown();
        page.close();
    }

    /**
     * The bid flow requests a bid, plays the bidder page at /prado/rtb, and uses the bid for
     * interstitial loads before and after confirmWin.
     */
    private static void bid(Activity activity) throws Exception {
        PradoBid[] bid = new PradoBid[1];
        PradoInterstitialAd.requestBid(activity, new PradoBidCallback() {
            @Override public void onBidResponse(PradoBid b) {
                bid[0] = b;
                Example.step("prado bid", "onBidResponse id=" + b.getId() + " price=" + b.getPrice());
            }
            @Override public void onError(PradoError error) { Example.step("prado bid", "onError " + error); }
        });
        Page bidder = Page.await(activity, "/prado/rtb");
        bidder.ready();
        Example.step("prado bid page asked", bidder.lastScript());
        // The bidder page's script: the SDK's parameters go to the bid server, its answer back to the SDK.
        JSONObject params = new JSONObject(bidder.call(() -> bidder.bridge.getParams()));
        String query = "widget_type=interstitial&publisher_id=" + params.optString("publisher_id") + "&access_token=" + params.optString("access_token");
        // The bid server's response body goes to the SDK through onBidResponse unchanged; the
        // callback stores the bid, and await waits for it.
        bidder.bridge.onBidResponse(get(LocalServer.start().baseUrl() + "/prado/bid?" + query));
        await(() -> bid[0] != null);

        // This load uses the bid before any win is confirmed, as its label says. confirmWin then
        // passes the price less 0.25, so a bid priced 1.50 confirms 1.25.
        PradoInterstitialAd.load(activity, bid[0], interstitialCallback("prado interstitial from bid (not won)", new PradoInterstitialAd[1]));
        bid[0].confirmWin(bid[0].getPrice() - 0.25);
        Example.step("prado bid page asked", bidder.lastScript());
        // onFinishBidSession plays the bidder page's last call; after idle, the bid is loaded
        // again and its ad page is checked for an rtb_response key in its parameters.
        bidder.bridge.onFinishBidSession();
        idle();
        PradoInterstitialAd[] loaded = new PradoInterstitialAd[1];
        PradoInterstitialAd.load(activity, bid[0], interstitialCallback("prado interstitial from bid", loaded));
        Page page = Page.await(activity, "widget_type=interstitial");
        Example.step("prado ad page got", page.call(() -> new JSONObject(page.bridge.getParams()).has("rtb_response") ? "rtb_response" : "no rtb_response"));
        page.ready();
        // A third load with the same bid runs after that page is ready, under its own label.
        PradoInterstitialAd.load(activity, bid[0], interstitialCallback("prado interstitial from bid (again)", new PradoInterstitialAd[1]));
    }

    private static PradoInitializationListener initListener(String step) {
        return new PradoInitializationListener() {
            @Override public void onInitSuccess() { Example.step(step, "onInitSuccess"); }
            @Override public void onInitError(PradoError error) { Example.step(step, "onInitError " + error); }
        };
    }

    /**
     * onAdLoaded stores the ad before printing, so a caller that holds the array can show it.
     */
    private static PradoInterstitialAdCallback interstitialCallback(String step, PradoInterstitialAd[] loaded) {
        return new PradoInterstitialAdCallback() {
            @Override public void onAdLoaded(PradoInterstitialAd ad) { loaded[0] = ad; Example.step(step, "onAdLoaded"); }
            @Override public void onAdFailedToLoad(PradoError error) { Example.step(step, "onAdFailedToLoad " + error); }
            @Override public void onAdShown(PradoInterstitialAd ad) { Example.step(step, "onAdShown"); }
            @Override public void onAdFailedToShow(PradoInterstitialAd ad, PradoError error) { Example.step(step, "onAdFailedToShow " + error); }
            @Override public void onAdImpression(PradoInterstitialAd ad) { Example.step(step, "onAdImpression"); }
            @Override public void onAdClosed(PradoInterstitialAd ad) { Example.step(step, "onAdClosed"); }
        };
    }

    /**
     * last holds the most recent event text. It is volatile so that a callback written on any
     * thread is seen by the await loop polling it, as in the no-fill step.
     */
    private static class RewardedPrinter implements PradoRewardedAdCallback {
        private final String step;
        volatile String last;
        RewardedPrinter(String step) { this.step = step; }
        private void print(String event) { last = event; Example.step(step, event); }
        @Override public void onAdLoaded(PradoRewardedAd ad) { print("onAdLoaded"); }
        @Override public void onAdShown(PradoRewardedAd ad) { print("onAdShown"); }
        @Override public void onAdFailedToShow(PradoRewardedAd ad, PradoError error) { print("onAdFailedToShow " + error); }
        @Override public void onAdImpression(PradoRewardedAd ad) { print("onAdImpression"); }
        @Override public void onAdClosed(PradoRewardedAd ad) { print("onAdClosed"); }
        @Override public void onAdFailedToLoad(PradoError error) { print("onAdFailedToLoad " + error); }
        @Override public void onRewardReceived(PradoRewardedAd ad) { print("onRewardReceived"); }
    }

    /** An ad or bidder page in an SDK WebView, and the bridge its script would call. */
    static final class Page {
        /**
         * These fields let the steps read the page's URL and scripts through the shadow and make
         * the calls that the page's script would make.
         */
        final WebView webView;
        final HtmlViewWrapper.JsBridge bridge;

        private Page(WebView webView) {
            this.webView = webView;
            // The bridge is the object that the SDK registered on this WebView under
            // HtmlViewWrapper.JS_INTERFACE_NAME.
            this.bridge = (HtmlViewWrapper.JsBridge) shadowOf(webView).getJavascriptInterface(HtmlViewWrapper.JS_INTERFACE_NAME);
        }

        /**
         * SEEN is static and shared by every Page.await in the run. A WebView returned once is
         * never matched again, so a later await with the same fragment finds the SDK's next page
         * instead of an old one.
         */
        private static final Set<WebView> SEEN = new HashSet<>();

        /** The next page the SDK loads whose URL holds urlPart. */
        static Page await(Activity activity, String urlPart) {
            WebView[] found = new WebView[1];
            // The assignment inside the condition keeps the match, so the WebView found on the
            // last poll is the one returned.
            PradoSteps.await(() -> (found[0] = find(activity.getWindow().getDecorView(), urlPart)) != null);
            SEEN.add(found[0]);
            return new Page(found[0]);
        }

        /**
         * The search is depth-first and visits children from last to first, so the most recently
         * added view is checked first. A HtmlViewWrapper is never searched below: its WebView
         * matches only if it is non-null, not yet seen, and its last loaded URL contains urlPart.
         */
        private static WebView find(View view, String urlPart) {
            if (view instanceof HtmlViewWrapper) {
                WebView webView = ((HtmlViewWrapper) view).getWebView();
                String url = webView == null || SEEN.contains(webView) ? null : shadowOf(webView).getLastLoadedUrl();
                return url != null && url.contains(urlPart) ? webView : null;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    WebView found = find(group.getChildAt(i), urlPart);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The page's script: ready once loaded. */
        void ready() {
            bridge.onViewReady();
            idle();
        }

        /** The page's script on kpShow: the impression, and for a rewarded ad the reward. */
        void shown() {
            // Nothing happens unless the last evaluated script is exactly kpShow(), so calling
            // shown on a page that the SDK has not shown fires no impression. A rewarded URL adds
            // onRewarded after onImpression.
            if (!"kpShow()".equals(lastScript())) return;
            bridge.onImpression();
            if (shadowOf(webView).getLastLoadedUrl().contains("widget_type=rewarded")) bridge.onRewarded();
            idle();
        }

        /** The user closes the ad. */
        void close() {
            // onClose plays the user's close, and idle lets the SDK's close callbacks run before
            // the step returns.
            bridge.onClose();
            idle();
        }

        String lastScript() {
            return shadowOf(webView).getLastEvaluatedJavascript();
        }

        /** Calls the bridge off the main thread, as the WebView's script thread does. */
        <T> T call(Callable<T> call) {
            // The main looper keeps being pumped while the task runs, so a bridge call that posts
            // work to the main thread can finish. Exceptions from the callable come out of get
            // wrapped and are rethrown as IllegalStateException.
            FutureTask<T> task = new FutureTask<>(call);
            new Thread(task).start();
            PradoSteps.await(task::isDone);
            try {
                return task.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The signal is decoded from Base64 without line wrapping and parsed as UTF-8 JSON; a null
     * signal gives the text null. For {"widget_type":"banner","publisher_id":"12345","x":1} the
     * result is widget_type=banner publisher_id=12345 keys: widget_type publisher_id x, and a
     * missing field prints as empty.
     */
    static String decode(String signal) throws Exception {
        if (signal == null) return "null";
        JSONObject json = new JSONObject(new String(Base64.decode(signal, Base64.NO_WRAP), StandardCharsets.UTF_8));
        StringBuilder keys = new StringBuilder();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) keys.append(it.next()).append(' ');
        return "widget_type=" + json.optString("widget_type") + " publisher_id=" + json.optString("publisher_id") + " keys: " + keys.toString().trim();
    }

    /**
     * The whole response body is read as UTF-8; any failure to connect or read is rethrown as
     * IllegalStateException.
     */
    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * idle runs every task that is due on the main looper, and this is how posted SDK work runs
     * between steps.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    static boolean await(BooleanSupplier condition) {
        // The condition is checked after each idle, with a 20 ms sleep between checks, so a 5000
        // ms budget allows about 250 rounds. The method returns true as soon as the condition
        // holds, and false on timeout or on interrupt.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
