package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd;
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow;
import com.mibefen.sdk.engine.features.ltv.LtvAd;
import com.mibefen.sdk.engine.features.uan.UANFailureReason;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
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
 * threshold the block list sets, a MAX interstitial the app hands in closed at its time limit and one at its click
 * threshold (AppLovin's activity finishing), a high-CPM ad kept open past its time limit and reported, a video ad that
 * starts unmuted muted and reported (one that starts muted left alone), a watched ad's creative sent as a sample once,
 * an app crash stored and sent at the next start, the A/B test the server gives, UAN rows stored and uploaded, an LTV
 * row uploaded when the app comes back after its session ended, and abnormal ads recorded and uploaded.
 */
final class FeatureSteps {
    private FeatureSteps() {}

    static void run(Activity activity) {
        LocalServer server = LocalServer.start();
        // Requests from earlier steps are skipped in the last line of this step.
        int seen = server.requests().size();
        // Only interstitial and rewarded formats are enabled, so the banner line below shows
        // whether the limit applies outside them.
        Example.step("features init", MibeFenSteps.initialize(activity, MibeFenSteps.ACCOUNT, new AHSdkConfiguration.Builder()
                .enable(true).adFormats(Arrays.asList(AdFormat.INTERSTITIAL, AdFormat.REWARDED)).build()));

        AdTimeoutManager limits = MibeFenInternal.INSTANCE.getMetricsTracker();
        Example.step("time limit", "interstitial on admob " + limits.getCachedAd(AdFormat.INTERSTITIAL, AdSdk.ADMOB)
                + " s (applies " + limits.isEligible(AdFormat.INTERSTITIAL, AdSdk.ADMOB) + "), rewarded on admob "
                + limits.getCachedAd(AdFormat.REWARDED, AdSdk.ADMOB) + " s, banner applies "
                + limits.isEligible(AdFormat.BANNER, AdSdk.ADMOB));

        // The app hands in MAX interstitials that AppLovin fills; MAX shows each in AppLovin's activity. One left alone
        // is closed at AppLovin's 2 s limit, one tapped twice at the click threshold.
        Example.step("time limit close", handedIn(activity, "chess-max-timed", 0));
        // Zero taps waits for the time limit to close the ad; two taps reach the click threshold.
        Example.step("click threshold close", handedIn(activity, "chess-max-tapped", 2));

        CoroutineScope scope = CoroutineScopes.INSTANCE.getLazyScope();

        // GAM interstitials under AdMob get 1 s and a 10 USD high-CPM limit; their revenue comes through the ad's
        // paid-event listener. One earning 12 USD is kept open past its limit and reported, one earning 2 USD is closed.
        Example.step("high cpm", "12 USD: " + highCpm(scope, 12_000_000L) + "; 2 USD: " + highCpm(scope, 2_000_000L)
                + "; reported: " + highCpmReports(server));

        // A Moloco interstitial's video activity, its ExoPlayer one level in, plays the server's video with its sound on;
        // its adapter hands the ad's features its params, then the activity as the player data. Another starts muted.
        VideoAdActivity loud = videoAd(server, 1f);
        // The volumes are 1f (sound on, to be muted and reported) and 0f (already muted, to be
        // left alone).
        VideoAdActivity quiet = videoAd(server, 0f);
        EventBus loudBus = new EventBus(scope);
        StringBuilder duration = new StringBuilder();
        loudBus.collect(AdLifecycleEvent.ON_PLAYER_DURATION_READY, d -> {
            duration.append(d).append(" ms");
            return Unit.INSTANCE;
        });
        watchVideoAd(loudBus, loud, "loud-video");
        watchVideoAd(new EventBus(scope), quiet, "quiet-video");
        // The main looper's clock is advanced until both players are ready, since the mute check
        // needs a playing player.
        runClock(() -> loud.player.getPlaybackState() == Player.STATE_READY && quiet.player.getPlaybackState() == Player.STATE_READY);
        await(() -> reports(server, "loud-video").length() > 0, 5000);
        // This is a fixed pause that keeps idling the looper, giving a late quiet-video report
        // time to arrive before "no" is printed.
        await(() -> false, 500);
        Example.step("unmuted video", "ExoPlayer at volume 1.0, ready (" + duration + "), now at volume " + loud.player.getVolume()
                + "; reported: " + reports(server, "loud-video") + "; one starting muted: volume " + quiet.player.getVolume()
                + ", reported: " + (reports(server, "quiet-video").length() > 0 ? reports(server, "quiet-video") : "no"));
        // The players are released so they stop using the shared looper in later steps.
        loud.player.release();
        quiet.player.release();

        // A GAM banner's page loads: its creative, not sampled yet, is sent as a sample and stored; a second ad with the
        // same creative is not sent again.
        sampleAd("cr-sampled");
        // The stored row must exist before the second ad, or that ad would not yet see the
        // creative as sampled.
        await(() -> rows("sample_table", "cid = 'cr-sampled'") == 1, 5000);
        sampleAd("cr-sampled");
        // This fixed wait gives a resend time to show up on the server.
        await(() -> false, 1000);
        Example.step("sample ad", "sent: " + reports(server, "cr-sampled") + "; stored " + rows("sample_table", "cid = 'cr-sampled'")
                + " row; the second ad of that creative not sent again");

        // A game thread dies on an exception of the app's own code: the SDK's handler stores it as an app crash, which
        // the next start sends to the report endpoint.

        // Its thread group is under the system's, as in the app's process (the example's runner keeps its own threads' crashes).
        ThreadGroup system = Thread.currentThread().getThreadGroup();
        while (system.getParent() != null) system = system.getParent();
        // The cause is chained so the stored crash holds both exceptions.
        Thread game = new Thread(new ThreadGroup(system, "app"), () -> {
            throw new RuntimeException("game loop", new IllegalStateException("no board"));
        }, "game");
        game.start();
        try {
            // The thread is joined so the handler has run before prefs are polled.
            game.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        await(() -> SharedPrefs.getInstance().getString("saved_a_crash", null) != null, 3000);
        // The default is "". Without a newline, indexOf gives -1 and max(0, -1) = 0, so the
        // printed crash line is empty rather than throwing.
        String crash = SharedPrefs.getInstance().getString("saved_a_crash", "");
        // onClean plays the next start here, which sends the stored crash.
        MibeFenInternal.INSTANCE.getExceptionHandler().onClean();
        await(() -> !reports(server, "APP_CRASH", "errorCode").isEmpty(), 5000);
        String sent = reports(server, "APP_CRASH", "errorCode", "type", "name", "extraInfo", "device");
        Example.step("crash", "stored as an app crash: " + crash.substring(0, Math.max(0, crash.indexOf('\n')))
                + "; at the next start the server got: " + (sent.isEmpty() ? "nothing" : sent));
        Example.step("a/b test", "test " + AHConfig.INSTANCE.getAbTestingConfig().getTestId() + ", group "
                + AHConfig.INSTANCE.getAbTestingConfig().getTestGroup() + ", active " + AHConfig.INSTANCE.getAbTestingConfig().isTestActive());

        // A fullscreen ad is recorded from its display; an ad left on screen when the app died in an earlier session
        // is marked killed when the app comes back, and the earlier session's ads are uploaded at start-up.
        EventBus abnormalBus = new EventBus(scope);
        // Events data must be filled before registerAll, or nothing is registered on the bus.
        AbNormalAdFlow abnormal = new AbNormalAdFlow(AdFormat.INTERSTITIAL);
        abnormal.create(() -> Unit.INSTANCE);
        abnormal.fillEventsData();
        abnormalBus.registerAll(abnormal.getEventsData());
        AdParams params = new AdParams(null, AdSdk.ADMOB);
        params.setImpressionUuid("imp-shown");
        params.setCreativeId("creative-1");
        params.setAdFormat(AdFormat.INTERSTITIAL);
        // Params are posted before the display, so the stored row carries the impression and
        // creative ids.
        abnormalBus.post(AdLifecycleEvent.ON_PARAMS_READY, params);
        abnormalBus.post(AdLifecycleEvent.ON_AD_DISPLAYED, activity);
        await(() -> rows("abnormal_table") >= 1, 5000);
        AbNormalAd earlier = new AbNormalAd();
        earlier.setPimp_id("earlier-session");
        earlier.setImp_id("imp-left-open");
        earlier.setCreative_id("creative-2");
        // Displayed 60 s ago, so blockExpired at the current time marks it killed.
        earlier.setDisplay_time(System.currentTimeMillis() - 60000);
        AbNormalAdTracker.getInstance().track(earlier);
        // The count is taken before the earlier session's rows are marked and uploaded.
        long abnormalRows = rows("abnormal_table");
        AbNormalAdTracker.getInstance().blockExpired(System.currentTimeMillis()); // as the app's return runs it
        long killed = rows("abnormal_table", "killed = 1");
        MibeFenInternal.INSTANCE.startIfAllowed();
        // This expects exactly one earlier-session row to be removed by the upload, leaving this
        // session's rows.
        await(() -> rows("abnormal_table") == abnormalRows - 1, 5000);
        Example.step("abnormal ads", abnormalRows + " rows stored (" + killed + " killed), after the upload "
                + rows("abnormal_table") + " (this session's)");

        UanManager.reportFailure(UANFailureReason.UNSUPPORTED_ADNETWORK, "ad network not monitored",
                AdFormat.INTERSTITIAL.getId(), AdSdk.MAX.getId(), AdSdk.BIGO_ADS.getId(), "");
        UanManager.reportVersionMismatch(AdSdk.PANGLE, AdFormat.REWARDED);
        // Two reports were made, so at least two rows are expected.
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
        // A 1.5 s pause in the background is over the 1 s session threshold; a shorter pause would
        // not upload.
        await(() -> false, 1500);
        SessionTracker.INSTANCE.resumeSession();
        await(() -> rows("ltv_table") == 0, 5000);
        Example.step("ltv", ltvRows + " row stored, after the session upload " + rows("ltv_table"));
        Example.step("features server saw", MibeFenSteps.requests(server.requests().subList(seen, server.requests().size())));
    }

    /**
     * A MAX interstitial handed in as the app does (MibeFen.addInterstitial), filled by AppLovin with a clean creative.
     * The example does MAX's part (load, display, the user's taps, hidden) and the system's: it creates AppLovin's
     * full-screen activity, which the ad's features then close.
     */
    private static String handedIn(Activity app, String unitId, int taps) {
        MaxInterstitialAd ad = new MaxInterstitialAd(unitId, AppLovinSdk.getInstance(app), app);
        List<String> heard = new CopyOnWriteArrayList<>();
        // The example calls MAX's callbacks on the returned wrapper; the app's listener hears them
        // through it.
        MaxAdListener wrapping = MibeFen.addInterstitial(AdSdk.MAX, ad, new MaxAdListener() {
            public void onAdLoaded(@NonNull MaxAd loaded) { heard.add("onAdLoaded"); }
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) { heard.add("onAdLoadFailed"); }
            public void onAdDisplayed(@NonNull MaxAd loaded) { heard.add("onAdDisplayed"); }
            public void onAdClicked(@NonNull MaxAd loaded) { heard.add("onAdClicked"); }
            public void onAdHidden(@NonNull MaxAd loaded) { heard.add("onAdHidden"); }
            public void onAdDisplayFailed(@NonNull MaxAd loaded, @NonNull MaxError error) { }
        }, info -> heard.add("onAdBlocked " + Arrays.toString(info.getBlockReasons())));
        MaxAd loaded = UnitySteps.maxAd(app, AdFormat.INTERSTITIAL, unitId, "https://cdn.clean-ads.example/click");
        wrapping.onAdLoaded(loaded);
        // Its result is in the SDK's ad store (getInterstitialResult reads a mediation's, as the first start was one's).
        await(() -> heard.contains("onAdLoaded") && result(ad) != AdStateResult.UNKNOWN, 5000);
        AdStateResult verdict = result(ad);
        // AppLovin's activity exists before onAdDisplayed, so the features have an activity to
        // finish.
        AppLovinFullscreenActivity shown = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get();
        long displayed = System.currentTimeMillis();
        wrapping.onAdDisplayed(loaded);
        for (int i = 0; i < taps; i++) {
            // A 300 ms gap is kept so each tap lies over MAX's 200 ms window.
            await(() -> false, 300); // MAX drops a tap within 200 ms of the last
            wrapping.onAdClicked(loaded);
        }
        // If nothing closes the ad within 5 s, this returns anyway and the text shows
        // isFinishing() false.
        await(shown::isFinishing, 5000);
        // Truncates to tenths: 2345 ms / 100 = 23 (long), and 23 / 10.0 = 2.3 s.
        String closed = "closed after " + (System.currentTimeMillis() - displayed) / 100 / 10.0 + " s, isFinishing() " + shown.isFinishing();
        wrapping.onAdHidden(loaded); // the app hears it a second after the features' close events
        await(() -> {
            // Each pass moves the main looper clock 1 s, since onAdHidden reaches the app a second
            // later.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return heard.contains("onAdHidden");
        }, 3000);
        MibeFen.removeInterstitial(ad);
        return verdict + " on load; " + taps + " taps; " + closed + "; the app heard " + heard;
    }

    private static AdStateResult result(Object ad) {
        return MibeFenInternal.INSTANCE.getAdStore().getResultByObject(ad, AdFormat.INTERSTITIAL).getAdStateResult();
    }

    /** A GAM interstitial under AdMob: its time limit and view controller, its paid event, its activity shown. */
    private static String highCpm(CoroutineScope scope, long micros) {
        Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus bus = new EventBus(scope);
        // The activity name list holds the plain Activity class built above, which is the one
        // posted as displayed.
        InterstitialAdRequest limit = new InterstitialAdRequest(bus, scope, AdSdk.ADMOB, AdSdk.GAM, List.of(Activity.class.getName()), null);
        limit.create(() -> Unit.INSTANCE);
        limit.fillEventsData();
        bus.registerAll(limit.getEventsData());
        // Bound before the paid event and the display, so the controller is in place when the
        // limit is checked.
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
        // Calls whichever listener is set at this point, as installed through the setter passed to
        // RevenueEventListener.
        google.getOnPaidEventListener().onPaidEvent(new AdValue(3, "USD", micros));
        // Revenue is posted before the activity is displayed, so the high-CPM check has it when
        // the limit starts.
        bus.post(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, ad);
        // Waits for either outcome; with neither, the result is empty after 5 s.
        await(() -> out.length() > 0, 5000);
        ad.finish();
        return out.toString();
    }

    private static String highCpmReports(LocalServer server) {
        // Reports from both highCpm calls are matched here; the pause lets the later one arrive.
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
        // If no lookup came within 3 s, nothing is answered and no sample is sent.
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
            // The JSON literal is fixed, so this is rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        }
        return controller;
    }

    /** The ad network's video activity, with its player one level in. */
    public static class VideoAdActivity extends Activity {
        /**
         * The ad's features find the player in this field, one level in from the activity.
         */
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
        // Params go before the player data, so the report carries the creative id.
        bus.post(AdLifecycleEvent.ON_PARAMS_READY, params);
        bus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, ad);
    }

    /** The server's reports on the creative: kind and ad network of each. */
    private static String reports(LocalServer server, String creativeId) {
        return reports(server, creativeId, "isSample", "adNetwork", "creativeId");
    }

    /** The server's reports whose body names the value: the given fields of each, a text up to its first line. */
    private static String reports(LocalServer server, String value, String... fields) {
        StringBuilder out = new StringBuilder();
        for (LocalServer.Request r : server.requests()) {
            // A report matches if the quoted value appears anywhere in its body; a body that is
            // not JSON adds the exception text instead.
            if (!r.path.equals("/mibefen/api/report") || !r.body.contains("\"" + value + "\"")) continue;
            try {
                JSONObject body = new JSONObject(r.body);
                out.append(out.length() == 0 ? "" : ", ").append("POST ").append(r.path);
                for (String field : fields) {
                    // A missing field prints "null"; a multi-line value keeps only its first line.
                    out.append(' ').append(field).append('=').append(String.valueOf(body.opt(field)).split("\n", 2)[0]);
                }
            } catch (org.json.JSONException e) {
                out.append(e);
            }
        }
        return out.toString();
    }

    /** The player runs on the main looper's clock: 100 ms steps, at most 5 s of it. */
    private static void runClock(BooleanSupplier done) {
        // This is at most 50 steps of 100 ms, that is 5 s of looper clock. Each step also sleeps
        // 50 ms of real time so background threads move on.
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

    /**
     * Returns quietly on timeout; callers then read whatever state exists. With () -> false, this
     * is a fixed pause of that many milliseconds that keeps idling the looper.
     */
    private static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            MibeFenSteps.sleep();
        }
    }
}
