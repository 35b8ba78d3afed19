package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.listeners.AHAnalyze;
import com.mibefen.sdk.engine.listeners.AHIncident;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;
import p.haeg.adnetwork.MibeFenInternal;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties;
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import kotlin.Unit;
import localserver.LocalServer;
import p.haeg.adnetwork.AdLifecycleEvent;
import p.haeg.adnetwork.AdapterRegistry;
import p.haeg.adnetwork.MediationAdBase;
import p.haeg.adnetwork.SharedPrefs;

/**
 * Ad-quality SDK watching ads: the app hands it the ads it loads (a MAX interstitial with a block-listed
 * creative, a clean AdMob banner); then a mediation that uses the SDK as its direct mediation hands it the
 * ads it loaded, each running through its own engine: AdMob banners blocked, reported and clean, GAM banners
 * blocked and reported (judged on the URLs of the page each renders), MAX with an adapter version the SDK does not
 * support, Smaato which has no adapter in the build (so the config does not enable it), two rewarded ads of the
 * mediation's own network judged on the winning bid it gives, and an AdMob interstitial shown, clicked and closed.
 */
final class WatchSteps {
    private WatchSteps() {}

    /**
     * Shared by every listener in this file; each step clears it first so its output holds only
     * that step's callbacks.
     */
    private static final List<String> heard = new ArrayList<>();

    /** The mediation's callback for the ads it hands in, of the public type only. */
    private static final class Mediation implements AdQualityListener {
        @Override
        public void onAdVerified(Object adObject, @NonNull AdFormat adFormat, int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            heard.add("onAdVerified " + adNetworkName);
        }

        @Override
        public void onAdNotVerified(Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason,
                                    int adNetworkId, @NonNull String adNetworkName, long timestamp) {
            heard.add("onAdNotVerified " + adNetworkName + " " + reason);
        }

        @Override
        public void onAdIncident(Object adObject, @NonNull AdFormat adFormat, @NonNull String unitId, int adNetworkId,
                                 @NonNull String adNetworkName, @NonNull String creativeId,
                                 @NonNull AdBlockReason[] block, @NonNull AdBlockReason[] report, long timestamp) {
            // The prefix "onAdIncident" is what watch waits on for the GAM banners; unit and
            // creative are logged so each incident can be told apart.
            heard.add("onAdIncident " + adNetworkName + " unit=" + unitId + " creative=" + creativeId
                    + " block=" + Arrays.toString(block) + " report=" + Arrays.toString(report));
        }
    }

    static void run(Activity activity) {
        // The app's account again (the last init step was refused), so the block list is loaded.
        SharedPrefs.getInstance(activity).putBoolean("client_active", true);
        AtomicReference<String> init = new AtomicReference<>();
        MibeFen.initialize(activity, MibeFenSteps.ACCOUNT, new AHSdkConfiguration.Builder().enable(true).build(),
                new OnMibeFenInitializationCompleteListener() {
                    @Override
                    public void onSuccess() {
                        init.set("onSuccess");
                    }

                    @Override
                    public void onFailure(@NonNull InitializationFailureReason reason) {
                        init.set("onFailure " + reason);
                    }
                });
        // Runs at most 300 rounds of 50 ms, about 15 s. The main looper is idled each round so
        // callbacks posted to it run. The wait also needs three adapters registered, not just the
        // init answer.
        for (int i = 0; i < 300 && (init.get() == null || AdapterRegistry.INSTANCE.getAdapterList().size() < 3); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        Example.step("watch init", init.get() + ", networks found " + AdapterRegistry.INSTANCE.getAdapterList().keySet());
        appHandsIn(activity);
        // Taken only after appHandsIn, so the app's own ads ran with mediation integration set
        // off.
        AdQualityAdapterManager mediation = MibeFen.useAsDirectMediation();
        Example.step("watch mediation", "isMibeFenReady " + mediation.isMibeFenReady());

        // Banners the mediation loaded from AdMob: each ad's engine reads the banner's ad JSON, as for the app's banner.
        AdView blocked = banner(activity, "<a href='https://click-trap.example/go'><img src='https://cdn.blocked-ads.example/banner.png'></a>");
        // Kept in a variable because the last step removes this banner and reads its state again.
        watch(mediation, "AdMob blocked banner", blocked, AdFormat.BANNER, AdSdk.ADMOB, null);
        watch(mediation, "AdMob reported banner", banner(activity, "<a href='https://click-trap.example/go'>Play chess</a>"),
                AdFormat.BANNER, AdSdk.ADMOB, null);
        watch(mediation, "AdMob clean banner", banner(activity, "<img src='https://cdn.clean-ads.example/chess.png'>"),
                AdFormat.BANNER, AdSdk.ADMOB, null);
        // GAM banners the mediation loaded: each engine reads the banner's ad JSON and checks the URLs in it on the
        // page the banner renders (its child view); the verdict comes with the incident.
        watch(mediation, "GAM blocked banner", gamBanner(activity, "<video src='https://cdn.blocked-ads.example/chess.mp4'></video>"),
                AdFormat.BANNER, AdSdk.GAM, "onAdIncident");
        AdView gamReported = gamBanner(activity, "<video src='https://click-trap.example/chess.mp4'></video>");
        watch(mediation, "GAM reported banner", gamReported, AdFormat.BANNER, AdSdk.GAM, "onAdIncident");
        // The report-only post waits for the page's payload; the mediation done with the ad lets it go out.
        mediation.removeAd(gamReported, AdFormat.BANNER);
        // The wait needs three report posts whose unit ends in -blocked-banner and one naming the
        // GAM reported banner. Only then is the list read.
        LocalServer server = LocalServer.start();
        VallaniaSteps.waitFor(() -> server.requests().stream().filter(r -> r.path.equals("/mibefen/api/report")
                && r.body.contains("-blocked-banner\"")).count() == 3 && server.requests().stream()
                .anyMatch(r -> r.path.equals("/mibefen/api/report") && r.body.contains("chess-gam-reported-banner")));
        StringBuilder reports = new StringBuilder();
        for (LocalServer.Request r : server.requests()) {
            if (r.path.equals("/mibefen/api/report") && r.body.contains("-banner\"")) {
                // Takes the text from the first "chess-" up to the next quote. For example, a body
                // holding "chess-gam-reported-banner", gives chess-gam-reported-banner. Every
                // matched body must name a chess- unit; otherwise indexOf gives -1 and substring
                // throws.
                String unit = r.body.substring(r.body.indexOf("chess-"));
                reports.append(reports.length() == 0 ? "" : ", ").append("POST ").append(r.path).append(" unit=")
                        .append(unit, 0, unit.indexOf('"')).append(" isBlock=").append(r.body.contains("\"isBlock\":true"));
            }
        }
        Example.step("watch mediated reports at server", reports.toString());

        ResponseInfo google = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>());
        InterstitialAd admob = new InterstitialAd("ca-app-pub-3940256099942544/1033173712", google);
        // Kept as admob because the lifecycle events below are sent for this same object.
        watch(mediation, "AdMob interstitial", admob, AdFormat.INTERSTITIAL, AdSdk.ADMOB, null);
        watch(mediation, "MAX interstitial", new MaxInterstitialAd("max-interstitial", AppLovinSdk.getInstance(activity), activity),
                AdFormat.INTERSTITIAL, AdSdk.MAX, null);
        watch(mediation, "Smaato interstitial", new Object(), AdFormat.INTERSTITIAL, AdSdk.SMAATO, null);
        // The mediation's own network, registered with the SDK: each of its ads is judged on the winning bid it gives.
        Example.step("watch own network registered", "initAdQualityService " + mediation.getCustomAdNetworkAdapter(AdSdk.CUSTOM)
                .initAdQualityService(new OwnNetwork()));
        // The unit becomes chess-own-network-blocked-rewarded, whose "blocked" makes OwnNetwork
        // bid the blocked image. The clean unit below gets the clean one. The network must be
        // registered above first.
        watch(mediation, "own network blocked rewarded", new Object(), AdFormat.REWARDED, AdSdk.CUSTOM, null);
        watch(mediation, "own network clean rewarded", new Object(), AdFormat.REWARDED, AdSdk.CUSTOM, null);

        // What the ad's handler hears, on the event bus of the ad's engine.
        List<String> events = new ArrayList<>();
        // The collectors must be attached before onDisplayAd, or the events would pass unheard.
        MediationAdBase<?> engine = (MediationAdBase<?>) mediation.getDirectMediationAdReferences().getAd(AdFormat.INTERSTITIAL, admob);
        for (AdLifecycleEvent event : List.of(AdLifecycleEvent.ON_AD_DISPLAYED, AdLifecycleEvent.ON_AD_CLICKED, AdLifecycleEvent.ON_AD_CLOSED)) {
            engine.adEvents.collect(event, value -> {
                events.add(event.name());
                return Unit.INSTANCE;
            });
        }
        // Each event waits for the previous one to be heard, so the list keeps the order
        // displayed, clicked, closed.
        mediation.onDisplayAd(admob, AdFormat.INTERSTITIAL, null, AdSdk.ADMOB.getId(), "chess-interstitial", null, null, null, null, null);
        VallaniaSteps.waitFor(() -> events.contains("ON_AD_DISPLAYED"));
        mediation.onAdClicked(admob, AdFormat.INTERSTITIAL);
        VallaniaSteps.waitFor(() -> events.contains("ON_AD_CLICKED"));
        mediation.onAdClosed(admob, AdFormat.INTERSTITIAL);
        VallaniaSteps.waitFor(() -> events.contains("ON_AD_CLOSED"));
        Example.step("watch AdMob interstitial shown, clicked and closed", "its handler heard " + events);
        MibeFen.removeBannerView(blocked);
        // Format is passed as null; only the view identifies the ad here.
        Example.step("watch removed blocked banner", "getAdState now " + mediation.getAdState(null, blocked));
    }

    private static AdView banner(Activity activity, String html) {
        // The ad JSON is {"html":"<html>"}. Markup uses single quotes because a double quote would
        // end the JSON string early.
        return new AdView(activity, "ca-app-pub-3940256099942544/6300978111", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()), "{\"html\":\"" + html + "\"}");
    }

    /** A GAM banner as the SDK loaded it: its ad JSON, and the page it renders as its child view. */
    private static AdView gamBanner(Activity activity, String html) {
        AdView banner = new AdManagerAdView(activity, "/6499/chess/banner", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()), "{\"html\":\"" + html + "\"}");
        // The engine looks for the rendered page among the banner's child views.
        banner.addView(new Page(activity, html));
        return banner;
    }

    /**
     * The banner's page. Robolectric's WebView runs no script, so it gives the answers the page's script would to the
     * SDK's lookups: its location, its tag (none) and its HTML.
     */
    private static final class Page extends WebView {
        private final String html;

        Page(Context context, String html) {
            super(context);
            this.html = html;
        }

        @Override
        public void evaluateJavascript(@NonNull String script, ValueCallback<String> callback) {
            // Checks getHtml first, then getTag; any other script gets the location. Results come
            // back JSON-encoded, as a WebView returns them, so the location is a quoted string.
            // The callback runs at once, on the calling thread.
            callback.onReceiveValue(script.contains("getHtml") ? new JSONObject(Map.of("html", html)).toString()
                    : script.contains("getTag") ? "{}" : JSONObject.quote("https://ads.example/chess"));
        }
    }

    /** The mediation's own ad network: its winning bid for a unit, and told to drop an ad the SDK blocked. */
    private static final class OwnNetwork implements AdQualityAdNetworkProtocol {
        @NonNull
        @Override
        public AdQualityAdNetworkProperties getWinningBid(@NonNull String mediationAdUnitId, @NonNull AdFormat adFormat, @NonNull Object ad) {
            String image = mediationAdUnitId.contains("blocked") ? "https://cdn.blocked-ads.example/knight.png" : "https://cdn.clean-ads.example/knight.png";
            // IDs come from the unit given: unit X bids with network unit X-network and creative
            // X-creative.
            return new AdQualityAdNetworkProperties(mediationAdUnitId, adFormat, AdSdk.CUSTOM, mediationAdUnitId + "-network",
                    "<a href='https://chess.example/play'><img src='" + image + "'></a>", mediationAdUnitId + "-creative", null, null);
        }

        @Override
        public void onAdBlockedCleanCache(@NonNull String mediationAdUnitId, @NonNull AdFormat adFormat, @NonNull Object ad,
                                          @NonNull String adNetworkUnitId, @NonNull String creativeId) {
            // Recorded so a blocked rewarded step shows whether the SDK told the network to drop
            // it.
            heard.add("onAdBlockedCleanCache " + adNetworkUnitId + " " + creativeId);
        }

        @NonNull
        @Override
        public String adNetworkAdapterName(@NonNull AdFormat adFormat) {
            return "ChessOwnNetworkAdapter";
        }

        @NonNull
        @Override
        public String getAdNetworkVersion() {
            return "1.0.0";
        }
    }

    /** The app's own listener beside the SDK's: told of each analysis, block and incident. */
    private static final class App implements AHAnalyze, AHIncident {
        @Override
        public void onAdAnalyzed(@NonNull AdAnalyzedInfo info) {
            heard.add("AHAnalyze.onAdAnalyzed " + info.getResult());
        }

        @Override
        public void onAdBlocked(@NonNull AdIncidentInfo info) {
            heard.add("AHListener.onAdBlocked " + Arrays.toString(info.getBlockReasons()));
        }

        @Override
        public void onAdIncident(@NonNull AdIncidentInfo info) {
            heard.add("AHIncident.onAdIncident block=" + Arrays.toString(info.getBlockReasons()));
        }
    }

    /**
     * The app hands the SDK the ads it loads, as the app would (not as a mediation): a MAX interstitial that AppLovin
     * fills with a creative the block list names, and a clean AdMob banner. Each load runs through the wrapping
     * listener to the network's check; the app hears its load after it.
     */
    private static void appHandsIn(Activity activity) {
        // Not as a mediation this time (the first start was one's), so results stay with the SDK's own ad store.
        MibeFenInternal.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
        heard.clear();
        MaxInterstitialAd interstitial = new MaxInterstitialAd("chess-max-interstitial", AppLovinSdk.getInstance(activity), activity);
        MaxAdListener wrapping = MibeFen.addInterstitial(AdSdk.MAX, interstitial, new MaxAdListener() {
            public void onAdLoaded(@NonNull MaxAd ad) { heard.add("MaxAdListener.onAdLoaded " + ad.getNetworkName()); }
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) { heard.add("MaxAdListener.onAdLoadFailed"); }
            public void onAdDisplayed(@NonNull MaxAd ad) { }
            public void onAdClicked(@NonNull MaxAd ad) { }
            public void onAdHidden(@NonNull MaxAd ad) { }
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) { }
        }, new App());
        // The wrapping listener goes on the ad, not the app's, so each load passes the SDK's check
        // before the app hears of it.
        interstitial.setListener(wrapping);
        // MAX's part: AppLovin's network fills the ad, and MAX reports the load on the listener the app installed.
        wrapping.onAdLoaded(UnitySteps.maxAd(activity, AdFormat.INTERSTITIAL, "chess-max-interstitial", "https://cdn.blocked-ads.example/click"));
        // Needs both the app's own callback and a settled result, since the check and the app's
        // callback can finish in either order.
        VallaniaSteps.waitFor(() -> !heard.isEmpty() && MibeFen.getInterstitialResult(interstitial).getAdStateResult() != AdStateResult.UNKNOWN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a fullscreen ad's block is told 800 ms later
        Example.step("watch app MAX interstitial (AppLovin fill)", heard + "; AdResult " + MibeFen.getInterstitialResult(interstitial));

        heard.clear();
        AdView banner = new AdView(activity, "ca-app-pub-3940256099942544/6300978111", new AdSize(320, 50),
                new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", new ArrayList<>()),
                "{\"html\":\"<a href='https://play.google.com/store/apps/details?id=com.chess.openings'><img src='https://cdn.clean-ads.example/chess.png'></a>\"}");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("AdListener.onAdLoaded");
            }
        });
        // The AdMob handler puts its own listener on the view in the app's place, so nothing comes back to install.
        MibeFen.addBannerView(AdSdk.ADMOB, banner, banner.getAdListener(), new App());
        // The listener on the view is now the handler's, so this load runs through the SDK's
        // check.
        banner.getAdListener().onAdLoaded(); // AdMob's part: the banner loaded
        VallaniaSteps.waitFor(() -> heard.contains("AdListener.onAdLoaded") && MibeFenInternal.INSTANCE.getAdResult(banner, AdFormat.BANNER).getAdStateResult() != AdStateResult.UNKNOWN);
        Example.step("watch app AdMob banner", heard + "; AdResult " + MibeFenInternal.INSTANCE.getAdResult(banner, AdFormat.BANNER));
        // Each watched ad's impression goes to the API's init endpoint, naming the ad.
        LocalServer server = LocalServer.start();
        // The unit is matched with its quotes, so a longer unit name that starts the same does not
        // count.
        Predicate<LocalServer.Request> impression = r -> r.path.equals("/mibefen/api/init") && r.body.contains("\"chess-max-interstitial\"");
        VallaniaSteps.waitFor(() -> server.requests().stream().anyMatch(impression));
        // The wait above found a match, so orElseThrow cannot throw here.
        String posted = server.requests().stream().filter(impression).findFirst().orElseThrow().body;
        // The body must contain "adNetwork"; an indexOf of -1 would make substring throw.
        Example.step("watch app MAX interstitial's impression at server", "POST /mibefen/api/init " + posted.substring(posted.indexOf("\"adNetwork\"")));
        // Both ads are removed so the mediation steps that follow start without them watched.
        MibeFen.removeInterstitial(interstitial);
        MibeFen.removeBannerView(banner);
    }

    /** Hands the ad to the mediation side and waits for its first callback, or for the one named by {@code awaited}. */
    private static void watch(AdQualityAdapterManager mediation, String name, Object ad, AdFormat format, AdSdk network, String awaited) {
        heard.clear();
        // For example, "AdMob blocked banner" gives unit chess-admob-blocked-banner and creative
        // admob-blocked-banner-1.
        String unit = "chess-" + name.toLowerCase().replace(' ', '-');
        Object status = mediation.verifyAd(ad, format, null, network.getId(), unit, unit + "-network", null,
                name.toLowerCase().replace(' ', '-') + "-1", null, new Mediation());
        // Reads a copy, since callbacks add to heard while the wait polls. With awaited null, any
        // entry ends the wait.
        VallaniaSteps.waitFor(() -> new ArrayList<>(heard).stream().anyMatch(h -> awaited == null || h.startsWith(awaited)));
        Example.step("watch " + name, "verifyAd -> " + status + "; " + heard + "; getAdState " + mediation.getAdState(format, ad));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the init loop goes on polling regardless.
            Thread.currentThread().interrupt();
        }
    }
}
