package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd;
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFlow;
import com.mibefen.sdk.engine.features.ltv.LtvAd;
import com.mibefen.sdk.engine.features.uan.UANFailureReason;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import B5.N_2;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import localserver.LocalServer;
import p.haeg.adnetwork.AHConfig;
import p.haeg.adnetwork.AbNormalAdTracker;
import p.haeg.adnetwork.AdDataType;
import p.haeg.adnetwork.AdDatabaseHelper;
import p.haeg.adnetwork.AdLifecycleEvent;
import p.haeg.adnetwork.AdParams;
import p.haeg.adnetwork.AdPayload2;
import p.haeg.adnetwork.AdTimeoutManager;
import p.haeg.adnetwork.AdViewController;
import p.haeg.adnetwork.CoroutineScopes;
import p.haeg.adnetwork.EventBus;
import p.haeg.adnetwork.FeaturesParams;
import p.haeg.adnetwork.GamAdWrapper;
import p.haeg.adnetwork.GamBannerConfig;
import p.haeg.adnetwork.InterstitialAdRequest;
import p.haeg.adnetwork.LtvAdStorage;
import p.haeg.adnetwork.MediatorExtraData;
import p.haeg.adnetwork.MibeFenInternal;
import p.haeg.adnetwork.NativeAdType;
import p.haeg.adnetwork.PlayerMuteMonitor;
import p.haeg.adnetwork.PlayerParams;
import p.haeg.adnetwork.ReflectionId;
import p.haeg.adnetwork.RevenueEventListener;
import p.haeg.adnetwork.RewardedAdData;
import p.haeg.adnetwork.SessionTracker;
import p.haeg.adnetwork.SharedPrefs;
import p.haeg.adnetwork.UanManager;

/**
 * Ad-quality SDK features, after init with the app's account and its fullscreen formats: the time limits and click
 * threshold the block list sets, a fullscreen ad closed at its click threshold and one at its time limit, a high-CPM ad
 * kept open past its time limit and reported, a video ad that starts unmuted muted and reported (one that starts muted
 * left alone), a watched ad's creative sent as a sample once, an app crash stored for the next start, the A/B test the
 * server gives, UAN rows stored and uploaded, an LTV row uploaded when the app comes back after its session ended, and
 * abnormal ads recorded and uploaded.
 */
final class FeatureSteps {
    private FeatureSteps() {}

    static void run(Activity activity) {
        LocalServer server = LocalServer.start();
        int seen = server.requests().size();
        Example.step("features init", MibeFenSteps.initialize(activity, MibeFenSteps.ACCOUNT, new AHSdkConfiguration.Builder()
                .enable(true).adFormats(Arrays.asList(AdFormat.INTERSTITIAL, AdFormat.REWARDED)).build()));

        AdTimeoutManager limits = MibeFenInternal.INSTANCE.getMetricsTracker();
        Example.step("time limit", "interstitial on admob " + limits.getCachedAd(AdFormat.INTERSTITIAL, AdSdk.ADMOB)
                + " s (applies " + limits.isEligible(AdFormat.INTERSTITIAL, AdSdk.ADMOB) + "), rewarded on admob "
                + limits.getCachedAd(AdFormat.REWARDED, AdSdk.ADMOB) + " s, banner applies "
                + limits.isEligible(AdFormat.BANNER, AdSdk.ADMOB));

        // An ad network's fullscreen activity comes to the front; its ad gets the click-threshold feature.
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CoroutineScope scope = CoroutineScopes.INSTANCE.getLazyScope();
        EventBus bus = new EventBus(scope);
        ClickThresholdFlow flow = new ClickThresholdFlow(bus, scope, AdSdk.MAX, AdSdk.ADMOB, AdFormat.INTERSTITIAL,
                List.of(adActivity.getClass().getName()), null);
        boolean created = flow.create(() -> Unit.INSTANCE) != null;
        flow.fillEventsData();
        bus.registerAll(flow.getEventsData());
        StringBuilder closed = new StringBuilder();
        bus.collect(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, a -> {
            closed.append("closing ").append(a.getClass().getSimpleName());
            return Unit.INSTANCE;
        });
        bus.collect(AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD, item -> {
            closed.append(", then ").append(item);
            return Unit.INSTANCE;
        });
        bus.post(AdLifecycleEvent.ON_AD_DISPLAYED, adActivity);
        await(() -> false, 300);
        bus.post(AdLifecycleEvent.ON_AD_CLICKED, adActivity);
        await(() -> false, 300);
        String afterOne = closed.length() == 0 ? "ad stays" : closed.toString();
        bus.post(AdLifecycleEvent.ON_AD_CLICKED, adActivity);
        await(() -> closed.indexOf("then") >= 0, 5000);
        Example.step("click threshold", "feature on the ad " + created + "; 1 click: " + afterOne + "; 2 clicks: " + closed);
        adActivity.finish();

        // A Unity interstitial's activity comes to the front; the block list gives it 1 s.
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus limitBus = new EventBus(scope);
        InterstitialAdRequest limit = new InterstitialAdRequest(limitBus, scope, AdSdk.MAX, AdSdk.UNITY,
                List.of(unityActivity.getClass().getName()), null);
        boolean limited = limit.create(() -> Unit.INSTANCE) != null;
        limit.fillEventsData();
        limitBus.registerAll(limit.getEventsData());
        StringBuilder timedOut = new StringBuilder();
        long shown = System.currentTimeMillis();
        limitBus.collect(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, a -> {
            timedOut.append("closing ").append(a.getClass().getSimpleName()).append(" after ")
                    .append((System.currentTimeMillis() - shown) / 100 / 10.0).append(" s");
            return Unit.INSTANCE;
        });
        limitBus.post(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, unityActivity);
        await(() -> timedOut.length() > 0, 5000);
        Example.step("time limit close", "feature on the Unity interstitial " + limited + "; " + timedOut);
        unityActivity.finish();

        // GAM interstitials under AdMob get 1 s and a 10 USD high-CPM limit; their revenue comes through the ad's
        // paid-event listener. One earning 12 USD is kept open past its limit and reported, one earning 2 USD is closed.
        Example.step("high cpm", "12 USD: " + highCpm(scope, 12_000_000L) + "; 2 USD: " + highCpm(scope, 2_000_000L)
                + "; reported: " + highCpmReports(server));

        // A Moloco interstitial's video activity, its ExoPlayer one level in, plays the server's video with its sound on;
        // its adapter hands the ad's features its params, then the activity as the player data. Another starts muted.
        VideoAdActivity loud = videoAd(server, 1f);
        VideoAdActivity quiet = videoAd(server, 0f);
        EventBus loudBus = new EventBus(scope);
        StringBuilder duration = new StringBuilder();
        loudBus.collect(AdLifecycleEvent.ON_PLAYER_DURATION_READY, d -> {
            duration.append(d).append(" ms");
            return Unit.INSTANCE;
        });
        watchVideoAd(loudBus, loud, "loud-video");
        watchVideoAd(new EventBus(scope), quiet, "quiet-video");
        runClock(() -> loud.player.getPlaybackState() == Player.STATE_READY && quiet.player.getPlaybackState() == Player.STATE_READY);
        await(() -> reports(server, "loud-video").length() > 0, 5000);
        await(() -> false, 500);
        Example.step("unmuted video", "ExoPlayer at volume 1.0, ready (" + duration + "), now at volume " + loud.player.getVolume()
                + "; reported: " + reports(server, "loud-video") + "; one starting muted: volume " + quiet.player.getVolume()
                + ", reported: " + (reports(server, "quiet-video").length() > 0 ? reports(server, "quiet-video") : "no"));
        loud.player.release();
        quiet.player.release();

        // A GAM banner's page loads: its creative, not sampled yet, is sent as a sample and stored; a second ad with the
        // same creative is not sent again.
        sampleAd("cr-sampled");
        await(() -> rows("sample_table", "cid = 'cr-sampled'") == 1, 5000);
        sampleAd("cr-sampled");
        await(() -> false, 1000);
        Example.step("sample ad", "sent: " + reports(server, "cr-sampled") + "; stored " + rows("sample_table", "cid = 'cr-sampled'")
                + " row; the second ad of that creative not sent again");

        // A game thread dies on an exception of the app's own code: the SDK's handler stores it as an app crash, which
        // the next start reports (here through the SDK's log).

        // Its thread group is under the system's, as in the app's process (the example's runner keeps its own threads' crashes).
        ThreadGroup system = Thread.currentThread().getThreadGroup();
        while (system.getParent() != null) system = system.getParent();
        Thread game = new Thread(new ThreadGroup(system, "app"), () -> {
            throw new RuntimeException("game loop", new IllegalStateException("no board"));
        }, "game");
        game.start();
        try {
            game.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        await(() -> SharedPrefs.getInstance().getString("saved_a_crash", null) != null, 3000);
        String crash = SharedPrefs.getInstance().getString("saved_a_crash", "");
        MibeFenInternal.INSTANCE.getExceptionHandler().onClean();
        Example.step("crash", "stored as an app crash: " + crash.substring(0, Math.max(0, crash.indexOf('\n'))) + "; at the next start: "
                + ShadowLog.getLogsForTag("MibeFen").stream().map(l -> l.msg).filter(m -> m.startsWith("APP_CRASH"))
                .map(m -> "reported as " + m.substring(0, m.indexOf(" | ")) + " (the SDK log)").findFirst().orElse("nothing"));
        Example.step("a/b test", "test " + AHConfig.INSTANCE.getAbTestingConfig().getTestId() + ", group "
                + AHConfig.INSTANCE.getAbTestingConfig().getTestGroup() + ", active " + AHConfig.INSTANCE.getAbTestingConfig().isTestActive());

        // A fullscreen ad is recorded from its display; an ad left on screen when the app died in an earlier session
        // is marked killed when the app comes back, and the earlier session's ads are uploaded at start-up.
        EventBus abnormalBus = new EventBus(scope);
        AbNormalAdFlow abnormal = new AbNormalAdFlow(AdFormat.INTERSTITIAL);
        abnormal.create(() -> Unit.INSTANCE);
        abnormal.fillEventsData();
        abnormalBus.registerAll(abnormal.getEventsData());
        AdParams params = new AdParams(null, AdSdk.ADMOB);
        params.setImpressionUuid("imp-shown");
        params.setCreativeId("creative-1");
        params.setAdFormat(AdFormat.INTERSTITIAL);
        abnormalBus.post(AdLifecycleEvent.ON_PARAMS_READY, params);
        abnormalBus.post(AdLifecycleEvent.ON_AD_DISPLAYED, activity);
        await(() -> rows("abnormal_table") >= 1, 5000);
        AbNormalAd earlier = new AbNormalAd();
        earlier.setPimp_id("earlier-session");
        earlier.setImp_id("imp-left-open");
        earlier.setCreative_id("creative-2");
        earlier.setDisplay_time(System.currentTimeMillis() - 60000);
        AbNormalAdTracker.getInstance().track(earlier);
        long abnormalRows = rows("abnormal_table");
        AbNormalAdTracker.getInstance().blockExpired(System.currentTimeMillis()); // as the app's return runs it
        long killed = rows("abnormal_table", "killed = 1");
        MibeFenInternal.INSTANCE.startIfAllowed();
        await(() -> rows("abnormal_table") == abnormalRows - 1, 5000);
        Example.step("abnormal ads", abnormalRows + " rows stored (" + killed + " killed), after the upload "
                + rows("abnormal_table") + " (this session's)");

        UanManager.reportFailure(UANFailureReason.UNSUPPORTED_ADNETWORK, "ad network not monitored",
                AdFormat.INTERSTITIAL.getId(), AdSdk.MAX.getId(), AdSdk.BIGO_ADS.getId(), "");
        UanManager.reportVersionMismatch(AdSdk.PANGLE, AdFormat.REWARDED);
        await(() -> rows("uan_table") >= 2, 5000);
        long uanRows = rows("uan_table");
        UanManager.sendUanEvents();
        await(() -> rows("uan_table") == 0, 5000);
        Example.step("uan", uanRows + " rows stored, after the upload " + rows("uan_table"));

        LtvAd ad = new LtvAd();
        ad.setImp_id("imp-1");
        ad.setCreative_id("creative-1");
        ad.setMediation(AdSdk.MAX.getId());
        ad.setAd_network(AdSdk.ADMOB.getId());
        ad.setAd_loaded_ts(System.currentTimeMillis());
        ad.setAd_display_ts(System.currentTimeMillis());
        ad.setRevenue(0.02);
        LtvAdStorage.INSTANCE.saveLtvAd(ad);
        long ltvRows = rows("ltv_table");
        // The app goes to the background for longer than the LTV session threshold (1 s) and comes back.
        SessionTracker.INSTANCE.pauseSession();
        await(() -> false, 1500);
        SessionTracker.INSTANCE.resumeSession();
        await(() -> rows("ltv_table") == 0, 5000);
        Example.step("ltv", ltvRows + " row stored, after the session upload " + rows("ltv_table"));
        Example.step("features server saw", MibeFenSteps.requests(server.requests().subList(seen, server.requests().size())));
    }

    /** A GAM interstitial under AdMob: its time limit and view controller, its paid event, its activity shown. */
    private static String highCpm(CoroutineScope scope, long micros) {
        Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus bus = new EventBus(scope);
        InterstitialAdRequest limit = new InterstitialAdRequest(bus, scope, AdSdk.ADMOB, AdSdk.GAM, List.of(Activity.class.getName()), null);
        limit.create(() -> Unit.INSTANCE);
        limit.fillEventsData();
        bus.registerAll(limit.getEventsData());
        bind(new AdViewController(AdFormat.INTERSTITIAL, ad, bus, false, false, false, null), ad, "gam-interstitial");
        InterstitialAd google = new InterstitialAd("gam-unit", null);
        new RevenueEventListener(google::getOnPaidEventListener, l -> {
            google.setOnPaidEventListener(l);
            return Unit.INSTANCE;
        }, scope, bus, null);
        StringBuilder out = new StringBuilder();
        bus.collect(AdLifecycleEvent.ON_HIGH_CPM_INCIDENT, i -> {
            out.append("kept open, ").append(i);
            return Unit.INSTANCE;
        });
        bus.collect(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, a -> {
            out.append("closed at its limit");
            return Unit.INSTANCE;
        });
        google.getOnPaidEventListener().onPaidEvent(new AdValue(3, "USD", micros));
        bus.post(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, ad);
        await(() -> out.length() > 0, 5000);
        ad.finish();
        return out.toString();
    }

    private static String highCpmReports(LocalServer server) {
        await(() -> false, 500);
        return server.requests().stream().filter(r -> r.path.equals("/mibefen/api/report") && r.body.contains("\"highCpm\""))
                .map(r -> "POST " + r.path + " " + r.body.substring(r.body.indexOf("\"highCpm\"")))
                .collect(java.util.stream.Collectors.joining(", "));
    }

    /** What a GAM banner's adapter does: its view controller bound to its wrapper, its page loaded. */
    private static void sampleAd(String creativeId) {
        Object view = new Object();
        AdViewController controller = bind(new AdViewController(AdFormat.BANNER, view,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), false, false, false, null), view, creativeId);
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        controller.sendMessage(new WeakReference<>(page), "https://ads.example/landing", true);
        controller.setCallback(new AdPayload2<>());
        // The page's part (no JavaScript here): it answers the controller's tag lookup, made only for a sample.
        await(() -> Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback() != null, 3000);
        if (Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback() != null)
            Shadows.shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"tag\":\"<script src='https://ads.example/tag.js'></script>\"}");
    }

    /** The ad's view controller bound to its GAM wrapper, with the creative id its extractor found. */
    private static AdViewController bind(AdViewController controller, Object ad, String creativeId) {
        MediatorExtraData data = new MediatorExtraData(AdSdk.ADMOB, ad, AdFormat.BANNER, "unit-1");
        data.setAdId(creativeId);
        try {
            controller.bind("wrapper-1", new GamAdWrapper(ad, data, new GamBannerConfig(new JSONObject("{\"banner\":{}}")), null, false),
                    NativeAdType.NATIVE_BANNER_AD, null);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return controller;
    }

    /** The ad network's video activity, with its player one level in. */
    public static class VideoAdActivity extends Activity {
        ExoPlayer player;
    }

    private static VideoAdActivity videoAd(LocalServer server, float volume) {
        VideoAdActivity ad = Robolectric.buildActivity(VideoAdActivity.class).setup().get();
        ad.player = new ExoPlayer.Builder(ad).build();
        ad.player.setVolume(volume);
        ad.player.setMediaItem(MediaItem.fromUri(server.baseUrl() + "/vallania/video?s=5"));
        ad.player.prepare();
        ad.player.play();
        return ad;
    }

    /** What a Moloco interstitial's adapter does: the ad's features with its player muter, its params, its activity. */
    private static void watchVideoAd(EventBus bus, VideoAdActivity ad, String creativeId) {
        CoroutineScope scope = CoroutineScopes.INSTANCE.getLazyScope();
        PlayerMuteMonitor muter = new PlayerMuteMonitor(new PlayerParams(AdSdk.MOLOCO, AdFormat.INTERSTITIAL, AdDataType.VAST,
                scope, ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER, N_2.a(), N_2.c(), null, PlayerConfigOwner.AD, null));
        new RewardedAdData(new FeaturesParams(bus, scope, AdSdk.MOLOCO, List.of(VideoAdActivity.class.getName()),
                AdFormat.INTERSTITIAL, AdSdk.MAX, "moloco-unit", muter, null));
        AdParams params = new AdParams(null, AdSdk.MOLOCO);
        params.setCreativeId(creativeId);
        bus.post(AdLifecycleEvent.ON_PARAMS_READY, params);
        bus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, ad);
    }

    /** The server's reports on the creative: kind and ad network of each. */
    private static String reports(LocalServer server, String creativeId) {
        StringBuilder out = new StringBuilder();
        for (LocalServer.Request r : server.requests()) {
            if (!r.path.equals("/mibefen/api/report") || !r.body.contains("\"" + creativeId + "\"")) continue;
            try {
                JSONObject body = new JSONObject(r.body);
                out.append(out.length() == 0 ? "" : ", ").append("POST ").append(r.path).append(" isSample=")
                        .append(body.optBoolean("isSample")).append(" adNetwork=").append(body.optInt("adNetwork"))
                        .append(" creativeId=").append(body.optString("creativeId"));
            } catch (org.json.JSONException e) {
                out.append(e);
            }
        }
        return out.toString();
    }

    /** The player runs on the main looper's clock: 100 ms steps, at most 5 s of it. */
    private static void runClock(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            MibeFenSteps.sleep();
        }
    }

    private static long rows(String table) {
        return rows(table, null);
    }

    private static long rows(String table, String selection) {
        // Under the helper's lock, which closes the database after each of its own queries.
        synchronized (AdDatabaseHelper.dbLock) {
            return DatabaseUtils.queryNumEntries(SharedPrefs.getDatabaseHelper().getReadableDatabase(), table, selection);
        }
    }

    private static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            MibeFenSteps.sleep();
        }
    }
}
