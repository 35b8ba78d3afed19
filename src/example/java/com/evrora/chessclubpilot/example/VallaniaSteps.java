/*
 * Drives the Vallania ad SDK end to end under Robolectric against a local HTTP server, reporting
 * each outcome through Example.step. run points the SDK's hosts at the server, initializes it,
 * then checks settings, bid tokens under changing consent and do-not-track, a tracking event and a
 * crash report by searching the server's recorded requests. It then loads and shows banners, a
 * video banner and full-screen ads: each registers callbacks that append names to a list, and the
 * flow polls that list. waitFor runs due main-looper tasks against a real-time deadline, while
 * runClock advances the looper's clock so delayed tasks such as countdowns fire. tokenFields needs
 * the token prefix that init delivers, so it is only called after the settings wait.
 */
package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.MaticooBannerAd;
import com.vallania.sdk.ads.interstitialads.MaticooInterstitialVideoAd;
import com.vallania.sdk.base.common.InterstitialAdController;
import com.vallania.sdk.base.common.MaticooSDKManager;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.callbacks.AdCallback2;
import com.vallania.sdk.flow.components.AdActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.base.common.mraid.MraidAdView;
import com.vallania.sdk.base.common.mraid.MraidBridge;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.JsBridge;
import com.vallania.sdk.callbacks.AdEventListener;
import com.vallania.sdk.base.common.SDKInitCallback;
import com.vallania.sdk.base.common.SdkInitConfiguration;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.NetworkMonitorCallback;
import com.vallania.sdk.flow.model.ComponentError;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Vallania SDK: init against the local server, settings, bid token with privacy flags, consent and
 * do-not-track, a tracking event and a crash report reaching the server.
 */
final class VallaniaSteps {
    private VallaniaSteps() {}

    static void run(Activity activity) {
        LocalServer server = LocalServer.start();
        // Both hosts are set before the SDK initializes. Every later check looks only at
        // server.requests(), so a request sent anywhere else leaves its waitFor to run out its 10
        // s and the step to report whatever is there.
        System.setProperty("vallania.host", server.baseUrl() + "/vallania");
        System.setProperty("vallania.event.host", server.baseUrl() + "/vallania");
        // This handler is installed before init. The crash step later calls whatever handler is
        // then the default, so the report reaching the server depends on that handler, not on this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> Example.step("vallania app crash handler", e));

        // The app's consent platform has stored an IAB TCF answer (GDPR applies, purposes consented).
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", "11111111111").putString("IABTCF_PurposeLegitimateInterests", "11111111111")
                .putString("IABTCF_TCString", "CP-example-consent").commit();

        // The monitor reports each request's URL with "ok" when error is null, or with the error
        // otherwise.
        NetworkMonitorCallback monitor = (url, ms, error) -> Example.step("vallania network monitor", url + " " + (error == null ? "ok" : error));
        Networking.setNetworkMonitorCallback(monitor);

        // result stays empty until one of the two callbacks appends to it. The wait therefore ends
        // on success or error alike, and after 10 s with neither the step prints an empty outcome.
        StringBuilder result = new StringBuilder();
        VallaNiaAds.initializeSdk(activity, new SdkInitConfiguration.Builder().appKey("demo-app-key").logLevel(com.vallania.sdk.base.common.logging.VallaniaLog.LogLevel.DEVELOP).build(), new SDKInitCallback() {
            @Override
            public void onSuccess() {
                result.append("onSuccess");
            }

            @Override
            public void onError(ComponentError error) {
                result.append("onError ").append(error);
            }
        });
        waitFor(() -> result.length() > 0);
        Example.step("vallania init", result + " initialized=" + VallaNiaAds.isSdkInitialized() + " sdk " + VallaNiaAds.getSDKVersion());
        // tokenFields strips exactly this prefix before decoding. Waiting for the "vb_" form keeps
        // a token from being cut at the wrong offset.
        waitFor(() -> SettingsHolder.instance.settings.tokenPrefix.startsWith("vb_"));
        Example.step("vallania app settings", SettingsHolder.instance.settings);
        // The banner unit's expiry is read only after a request to /adtypeSetting has reached the
        // server.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/adtypeSetting")));
        Example.step("vallania ad type settings", "banner expires after "
                + com.vallania.sdk.base.common.setting.AdTypeSettingsHolder.instance.getUnitSettings(AdFormat.BANNER).timeoutSetting.expireSeconds + " s");

        // The same app key and 1000L are used for each token, so only the consent flag differs
        // between the two token steps that follow.
        VallaNiaAds.setGDPRConsent(false);
        Example.step("vallania consent", "gdpr=" + VallaNiaAds.isGDPRConsent() + " doNotTrack=" + VallaNiaAds.isDoNotTrackStatus());
        Example.step("vallania bid token (no consent)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));
        VallaNiaAds.setGDPRConsent(true);
        Example.step("vallania bid token (consent)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));

        // The event is found by a /collect path whose body contains its name. The same body is
        // then printed.
        VallaNiaAds.adapterEventReport("adapter_load", "example adapter load");
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/collect") && r.body.contains("adapter_load")));
        Example.step("vallania tracking event at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/collect") && r.body.contains("adapter_load")).findFirst().get().body);

        // valueOf with an unknown name throws IllegalArgumentException. Handing that to the
        // default handler reports an uncaught crash without ending the current thread, and the
        // wait below looks for a /collect body with a "crash" entry.
        try {
            AdFormat.valueOf("NOT_A_FORMAT");
        } catch (IllegalArgumentException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/collect") && r.body.contains("\"crash\"")));
        Example.step("vallania crash report at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/collect") && r.body.contains("\"crash\"")).count() + " crash event(s)");

        // Do-not-track is on only for the /privacyProtect wait and one token. It is switched off
        // again so the ad loads below run without it.
        VallaNiaAds.setDoNotTrackStatus(true);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/privacyProtect")));
        Example.step("vallania do-not-track", "doNotTrack=" + VallaNiaAds.isDoNotTrackStatus() + ", /privacyProtect reached the server");
        Example.step("vallania bid token (do-not-track)", tokenFields(VallaNiaAds.getBiddingToken("demo-app-key", 1000L)));
        VallaNiaAds.setDoNotTrackStatus(false);

        // Each banner helper clears this root and adds its own view, so only one banner is in the
        // content view at a time.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        banner(activity, root, "1001", "HTML");
        banner(activity, root, "1002", "MRAID");
        // For any unit whose onAdComplete gives no view, banner reports the callbacks and returns
        // before showing anything.
        banner(activity, root, "1009", "refused unit");
        videoBanner(root);
        fullScreen(activity, "1003", "interstitial");
        fullScreen(activity, "1004", "rewarded");
        // The first /unitSetting request whose body mentions 1004 is printed, or "none" if no such
        // request arrived.
        Example.step("vallania rewarded unit settings at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/unitSetting") && r.body.contains("1004")).map(r -> r.body).findFirst().orElse("none"));
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/collect") && r.body.contains("\"reward\"")));
        // The regex keeps only the "data" object. For example, a body such as
        // {"event":"reward","data":{"unit":"1004"}} becomes "data":{"unit":"1004"}. Because [^}]*
        // stops at the first closing brace, a nested object inside data would be cut short.
        Example.step("vallania reward event at server", server.requests().stream()
                .filter(r -> r.path.endsWith("/collect") && r.body.contains("\"reward\"")).map(r -> r.body.replaceAll(".*(\"data\":\\{[^}]*}).*", "$1"))
                .findFirst().orElse("none"));
    }

    /** A video banner: ExoPlayer plays the server's MP4; its first frame is reported as the renderer would. */
    static void videoBanner(FrameLayout root) {
        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener store the loaded view, since a lambda or
        // inner class cannot assign a local variable.
        View[] loaded = {null};
        MaticooBannerAd banner = new MaticooBannerAd("1006");
        banner.setAdCallbacks(new AdEventListener() {
            @Override public void onAdComplete(MaticooIds ids, View view) { calls.add("onAdComplete"); loaded[0] = view; }
            @Override public void onAdError(MaticooIds ids, ComponentError error) { calls.add("onAdError " + error); }
            @Override public void onAdShow(MaticooIds ids) { calls.add("onAdShow"); }
            @Override public void onAdClick(MaticooIds ids) { calls.add("onAdClick"); }
            @Override public void onLeaveApp(MaticooIds ids) { calls.add("onLeaveApp"); }
            @Override public void onAdClose(MaticooIds ids) { calls.add("onAdClose"); }
            @Override public void onShowError(MaticooIds ids, ComponentError error) { calls.add("onShowError " + error); }
        });
        banner.load(new HashMap<>());
        // Any first callback ends the wait. A view in loaded[0] then means the load succeeded, and
        // null means an error or a timeout.
        waitFor(() -> !calls.isEmpty());
        if (loaded[0] == null) {
            Example.step("vallania video banner", calls);
            return;
        }
        root.removeAllViews();
        root.addView(loaded[0]);
        // The player view is found only after the banner view has been added to the root.
        waitFor(() -> find(root, VideoPlayerView2.class) != null);
        VideoPlayerView2 video = find(root, VideoPlayerView2.class);
        // runClock moves the clock in 100 ms steps until the player's state machine reports
        // STARTED, or until 10 s of clock time have passed.
        runClock(() -> video.player.stateMachine.getState() == PlayState.STARTED);
        // The wait for onAdShow below depends on this call, because the first frame is what the
        // show is reported on.
        video.player.playerListener.onRenderedFirstFrame();
        waitFor(() -> calls.contains("onAdShow"));
        Example.step("vallania video banner player", "ExoPlayer " + video.player.stateMachine.getState() + " at "
                + video.player.getCurrentPosition() + " of " + video.player.getDuration() + " ms");
        // Closing takes two clicks, the close button and then the not-interested choice. The wait
        // that follows expects onAdClose after both.
        loaded[0].findViewById(ResourceIds.id.banner_close).performClick();
        loaded[0].findViewById(ResourceIds.id.tv_close_not_interested).performClick();
        waitFor(() -> calls.contains("onAdClose"));
        Example.step("vallania video banner", calls);
        banner.destroy();
    }

    /**
     * Loads a full-screen video ad, shows it (after a show before the load, which is refused), and
     * does the system's part: it creates the ad activity the SDK starts and destroys it once it
     * finishes. Robolectric decodes no video, so the player's frame and end are reported through
     * the player's own listener, as ExoPlayer's renderer would; the reward and close countdowns run
     * on the clock.
     */
    static void fullScreen(Activity activity, String unitId, String name) {
        List<String> calls = new ArrayList<>();
        AdCallback2 callbacks = new AdCallback2() {
            @Override public void onAdLoaded(MaticooIds ids) { calls.add("loaded"); }
            @Override public void onAdError(MaticooIds ids, ComponentError error) { calls.add("error " + error); }
            @Override public void onAdShow(MaticooIds ids) { calls.add("shown"); }
            @Override public void onAdClick(MaticooIds ids) { calls.add("click"); }
            @Override public void onShowError(MaticooIds ids, ComponentError error) { calls.add("show refused " + error); }
            @Override public void onVideoComplete(MaticooIds ids) { calls.add("video complete"); }
            @Override public void onReward(MaticooIds ids) { calls.add("reward"); }
            @Override public void onEndCardShow(MaticooIds ids) { calls.add("end card"); }
            @Override public void onAdClose(MaticooIds ids) { calls.add("closed"); }
        };
        // Exactly one of reward and ad is non-null, chosen by name. show is bound to that one, and
        // both show calls go through it.
        InterstitialAdController reward = "rewarded".equals(name) ? MaticooSDKManager.createRewardVideoAd(activity, unitId).controller : null;
        MaticooInterstitialVideoAd ad = reward == null ? MaticooSDKManager.createInterstitialVideoAd(activity, unitId) : null;
        Runnable show = reward != null ? reward::show : () -> ad.show(null);
        if (reward != null) {
            reward.callback = callbacks;
        } else {
            ad.setAdCallbacks(callbacks);
            ad.setVideoMute(0);
        }
        // This show comes before any load, so its outcome appears in calls next to the load
        // result.
        show.run();
        if (reward != null) reward.load(new HashMap<>());
        else ad.load(new HashMap<>());
        // The wait ends on "loaded" or on any entry starting with "error", whichever comes first.
        waitFor(() -> calls.contains("loaded") || calls.stream().anyMatch(c -> c.startsWith("error")));
        Example.step("vallania " + name + " load", calls + " ready=" + (reward != null ? reward.isReady() : ad.isReady()));
        show.run();
        // Started-activity intents are drained until one names AdActivity. Other activities
        // started earlier are skipped, and if none matches, intent ends as null.
        Intent intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        while (intent != null && !AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume, which the SDK's
        // startActivity alone would not do under Robolectric.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        AdActivity adActivity = screen.get();
        waitFor(() -> find(adActivity.contentLayout, VideoPlayerView2.class) != null);
        VideoPlayerView2 video = find(adActivity.contentLayout, VideoPlayerView2.class);
        runClock(() -> video.player.stateMachine.getState() == PlayState.STARTED);
        Example.step("vallania " + name + " player", "ExoPlayer " + video.player.stateMachine.getState() + " at "
                + video.player.getCurrentPosition() + " of " + video.player.getDuration() + " ms, "
                + (adActivity.findViewById(ResourceIds.id.tvRewardTime).getVisibility() == View.VISIBLE ? "reward countdown" : "close countdown"));
        video.player.playerListener.onRenderedFirstFrame();
        waitFor(() -> calls.contains("shown"));
        // The clock runs until playback reaches 2000 ms before the screenshot. At 100 ms per step
        // this needs about 20 steps, well within runClock's cap of 100.
        runClock(() -> video.player.getCurrentPosition() >= 2000);
        savePng(adActivity.getWindow().getDecorView(), "target/vallania-" + name + ".png");
        runClock(() -> calls.contains("end card"));
        View close = adActivity.findViewById(ResourceIds.id.ad_close);
        // Visibility is reported once straight after the end card and again after the countdown,
        // so the two steps show the close button appearing.
        Example.step("vallania " + name + " end card close", "visible=" + (close.getVisibility() == View.VISIBLE));
        runClock(() -> close.getVisibility() == View.VISIBLE);
        Example.step("vallania " + name + " end card close", "visible=" + (close.getVisibility() == View.VISIBLE) + " after the countdown");
        savePng(adActivity.getWindow().getDecorView(), "target/vallania-" + name + "-end-card.png");
        close.performClick();
        // The SDK finishes the activity itself after the click. The lifecycle is then driven to
        // destroy here, and only after that is the "closed" callback awaited.
        waitFor(adActivity::isFinishing);
        screen.pause().stop().destroy();
        waitFor(() -> calls.contains("closed"));
        Example.step("vallania " + name, calls);
    }

    /** Loads a banner, shows it, does the page's part (rendered, a click), closes it. */
    static void banner(Activity activity, FrameLayout root, String unitId, String name) {
        List<String> calls = new ArrayList<>();
        View[] loaded = {null};
        MaticooBannerAd banner = new MaticooBannerAd(unitId);
        banner.setAdCallbacks(new AdEventListener() {
            @Override public void onAdComplete(MaticooIds ids, View view) { calls.add("onAdComplete"); loaded[0] = view; }
            @Override public void onAdError(MaticooIds ids, ComponentError error) { calls.add("onAdError " + error); }
            @Override public void onAdShow(MaticooIds ids) { calls.add("onAdShow"); }
            @Override public void onAdClick(MaticooIds ids) { calls.add("onAdClick"); }
            @Override public void onLeaveApp(MaticooIds ids) { calls.add("onLeaveApp"); }
            @Override public void onAdClose(MaticooIds ids) { calls.add("onAdClose"); }
            @Override public void onShowError(MaticooIds ids, ComponentError error) { calls.add("onShowError " + error); }
        });
        Map<String, Object> extras = new HashMap<>();
        // This extra is the only difference from the video banner's load, which passes an empty
        // map.
        extras.put("can_close_ad", true);
        banner.load(extras);
        waitFor(() -> !calls.isEmpty());
        if (loaded[0] == null) {
            Example.step("vallania " + name + " banner", calls);
            return;
        }
        root.removeAllViews();
        root.addView(loaded[0]);
        waitFor(() -> find(root, AdWebView.class) != null);
        AdWebView webView = find(root, AdWebView.class);
        // waitFor returns silently on timeout, so the web view can still be missing here. That
        // case is reported and the banner left in place.
        if (webView == null) {
            Example.step("vallania " + name + " banner", calls + " (not shown)");
            return;
        }
        ShadowWebView page = Shadows.shadowOf(webView);
        Matcher link = Pattern.compile("(?:href='|mraid.open\\(')([^']+)'").matcher(page.getLastLoadDataWithBaseURL().data);
        String clickUrl = link.find() ? link.group(1) : "";
        if ("MRAID".equals(name)) {
            // MRAID pages expose their bridge under this name and plain HTML pages under "sdk", so
            // the cast follows the name.
            MraidBridge mraid = (MraidBridge) page.getJavascriptInterface("MASTMRAIDWebView");
            // ready() plays the page's part of signalling it is loaded, and onAdShow is awaited
            // before the screenshot.
            mraid.ready();
            waitFor(() -> calls.contains("onAdShow"));
            savePng(loaded[0], "target/vallania-banner-mraid.png");
            mraid.expand("");
            waitFor(() -> mraid.getState() == MraidAdView.STATE_EXPANDED);
            Example.step("vallania MRAID expand", "state " + mraid.getState() + " (3 expanded), full screen shown: "
                    + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            mraid.close();
            waitFor(() -> mraid.getState() == MraidAdView.STATE_DEFAULT);
            Example.step("vallania MRAID close", "state " + mraid.getState() + " (2 default), back in the banner");
            // Both branches end with a click on the same URL, which the shared wait for onLeaveApp
            // below depends on.
            mraid.open(clickUrl);
        } else {
            JsBridge sdk = (JsBridge) page.getJavascriptInterface("sdk");
            sdk.rendered();
            waitFor(() -> calls.contains("onAdShow"));
            savePng(loaded[0], "target/vallania-banner-html.png");
            sdk.click(clickUrl);
        }
        waitFor(() -> calls.contains("onLeaveApp"));
        // The next started intent is the one the click opened. Its data is the URL, or "nothing"
        // if no activity was started.
        Intent opened = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        Example.step("vallania " + name + " click opened", opened == null ? "nothing" : opened.getData());
        loaded[0].findViewById(ResourceIds.id.banner_close).performClick();
        loaded[0].findViewById(ResourceIds.id.tv_close_not_interested).performClick();
        waitFor(() -> calls.contains("onAdClose"));
        Example.step("vallania " + name + " banner", calls);
        banner.destroy();
    }

    /**
     * The search is depth-first and checks the view itself before its children, returning the
     * first match or null. For example, a FrameLayout holding a wrapper that holds an AdWebView
     * returns that web view on the third call.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void savePng(View view, String path) {
        try {
            // createBitmap rejects zero sizes, and a view not yet laid out reports 0. Math.max(1,
            // …) then gives a 1x1 image instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Example.step("vallania on screen", path + " " + view.getWidth() + "x" + view.getHeight());
        } catch (Exception e) {
            Example.step("vallania on screen", "not saved: " + e);
        }
    }

    /** The privacy part of a bid token: its last five fields before the signature. */
    static String tokenFields(String token) {
        String prefix = SettingsHolder.instance.settings.tokenPrefix;
        // The prefix is cut off, the rest Base64-decoded, and the text split on "|". The bar is
        // escaped because split takes a regex. The bytes become a String in the platform's default
        // charset.
        String[] fields = new String(Base64.decode(token.substring(prefix.length()), Base64.NO_WRAP)).split("\\|");
        // Fixed indices are read, so a decoded token with fewer than 25 fields throws
        // ArrayIndexOutOfBoundsException. The total count is printed so a change in layout shows.
        return prefix + "... advertisingId='" + fields[8] + "' limitedPersonalData=" + fields[21] + " doNotTrack=" + fields[22]
                + " noTracking=" + fields[23] + " tcf=" + fields[24] + " (" + fields.length + " fields)";
    }

    /** Lets the clock run, in steps of 100 ms, until the condition holds (at most 10 s of it). */
    static void runClock(BooleanSupplier condition) {
        // Each step advances the main looper's clock by 100 ms and runs every task that falls due.
        // This lets timers and countdowns fire, which waitFor's idle() alone would not, while
        // costing only 10 ms of real sleep.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Ten seconds of wall time are allowed. Each round runs only the tasks already due without
     * moving the clock, and the condition is checked first, so a condition that is already true
     * returns at once. On timeout it returns silently, and the caller goes on with the state as it
     * is.
     */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
