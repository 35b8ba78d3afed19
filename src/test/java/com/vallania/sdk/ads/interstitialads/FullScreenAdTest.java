/*
 * Robolectric tests that load interstitial, rewarded and HTML ads from the local server, show them
 * in AdActivity and follow each one to its close. Every callback is recorded in order so a test
 * can compare the whole sequence. setUp points the SDK's hosts at the server, initializes the SDK
 * only when it is not yet initialized, and waits for the loadAd scene config. loadAndShow and open
 * take an ad through load, show, the started activity, playback and its first frame. closeEndCard
 * then waits for the end card and its close button and tears the activity down. waitFor idles the
 * main looper in real time. runClock moves Robolectric's clock forward, so countdowns and playback
 * advance only inside it. Neither helper fails at its limit: the assertions that follow catch a
 * timeout.
 */
package com.vallania.sdk.ads.interstitialads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.rewardads.RewardVideoAd2;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.InterstitialAdController;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.base.common.SDKInitCallback;
import com.vallania.sdk.base.common.SdkInitConfiguration;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.JsBridge;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback2;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.EndCardComponent;
import com.vallania.sdk.flow.components.EndCardComponent2;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Interstitial and rewarded video ads from the local server, shown in the ad activity. The server's
 * MP4 has no picture, so ExoPlayer plays it through on Robolectric's clock; its first frame is
 * reported through the player's own listener, as the video renderer would.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
    /**
     * Each callback appends a short name, with error callbacks adding their code, so a test can
     * check order and count with one list comparison. The list is synchronized so adds and reads
     * from different threads do not interleave.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final AdCallback2 callbacks = new AdCallback2() {
        @Override public void onAdLoaded(MaticooIds ids) { calls.add("loaded"); }
        @Override public void onAdError(MaticooIds ids, ComponentError error) { calls.add("error " + error.getErrorCode()); }
        @Override public void onAdShow(MaticooIds ids) { calls.add("shown"); }
        @Override public void onAdClick(MaticooIds ids) { calls.add("click"); }
        @Override public void onShowError(MaticooIds ids, ComponentError error) { calls.add("showError " + error.getErrorCode()); }
        @Override public void onVideoComplete(MaticooIds ids) { calls.add("complete"); }
        @Override public void onReward(MaticooIds ids) { calls.add("reward"); }
        @Override public void onEndCardShow(MaticooIds ids) { calls.add("end card"); }
        @Override public void onAdClose(MaticooIds ids) { calls.add("closed"); }
    };
    /**
     * Set by open, and replaced each time a test shows another ad. closeEndCard and the tests read
     * the current screen through it.
     */
    private AdActivity activity;
    /**
     * The player view found in the current activity's layout. Tests read its position and state.
     */
    private VideoPlayerView2 video;

    @Before
    public void setUp() {
        LocalServer server = LocalServer.start();
        System.setProperty("vallania.host", server.baseUrl() + "/vallania");
        System.setProperty("vallania.event.host", server.baseUrl() + "/vallania");
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
        // The SDK stays initialized for the rest of the process, so only the first test runs this
        // block. Either callback ends the wait.
        if (!VallaNiaAds.isSdkInitialized()) {
            List<String> init = new ArrayList<>();
            VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), new SdkInitConfiguration.Builder().appKey("key-video").build(),
                    new SDKInitCallback() {
                        @Override public void onSuccess() { init.add("ok"); }
                        @Override public void onError(ComponentError error) { init.add("error"); }
                    });
            // Returns after 10 s even if neither callback came. The config wait below then decides
            // whether the test can load.
            waitFor(() -> !init.isEmpty());
        }
        // Every test's load comes after this. If the config never arrives, the wait simply ends at
        // 10 s and the test fails later.
        waitFor(() -> AdFlowConfig.getInstance().getSceneConfig("loadAd") != null);
    }

    /**
     * Polls with main-looper idling and a 20 ms sleep for up to 10 s of real time. On timeout or
     * interrupt it returns without failing.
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

    /** Lets Robolectric's clock run in 100 ms steps until the condition holds. */
    static void runClock(BooleanSupplier condition) {
        // At most 100 steps, which is 10 s of clock time. Each step also sleeps 10 ms of real time
        // so other threads can progress. Like waitFor, it returns without failing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Loads the ad, shows it, opens the activity the SDK starts and plays until the video runs. */
    private ActivityController<AdActivity> loadAndShow(InterstitialAdController controller) {
        // The callback is set before load, so "loaded" and every later callback land in calls.
        controller.callback = callbacks;
        controller.load(new HashMap<>());
        waitFor(() -> calls.contains("loaded"));
        controller.show();
        return open();
    }

    /** Opens the activity the SDK started for the shown ad and plays until the video runs. */
    private ActivityController<AdActivity> open() {
        // Takes the intent the SDK sent to start AdActivity. Robolectric does not launch it, so
        // the activity is built from that intent here.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        activity = screen.get();
        // The content layout fills in after setup, so the player view is searched for until it
        // appears.
        waitFor(() -> find(activity.contentLayout) != null);
        video = find(activity.contentLayout);
        // Playback reaches STARTED only as the clock moves. If 10 s of clock was not enough, the
        // assert fails the test.
        runClock(() -> video.player.stateMachine.getState() == PlayState.STARTED);
        assertEquals(PlayState.STARTED, video.player.stateMachine.getState());
        video.player.playerListener.onRenderedFirstFrame();
        // "shown" is expected only after the first-frame call above.
        waitFor(() -> calls.contains("shown"));
        return screen;
    }

    private void closeEndCard(ActivityController<AdActivity> screen) {
        // The end card follows the video's completion, and its close button appears after its own
        // countdown, so both waits move the clock.
        runClock(() -> calls.contains("end card"));
        View close = activity.findViewById(ResourceIds.id.ad_close);
        runClock(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // The click starts the activity finishing. The lifecycle is then driven to destroy by
        // hand, and "closed" is awaited only after that.
        waitFor(activity::isFinishing);
        screen.pause().stop().destroy();
        waitFor(() -> calls.contains("closed"));
    }

    /**
     * A depth-first search over the view tree. Returns the first VideoPlayerView2 in child order,
     * or null if there is none.
     */
    static VideoPlayerView2 find(View view) {
        if (view instanceof VideoPlayerView2) return (VideoPlayerView2) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoPlayerView2 found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void interstitialPlaysToItsEndCardAndCloses() {
        // Showing before any load gives only a show error with code 30101. The list is cleared
        // before the real load.
        MaticooInterstitialVideoAd ad = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "2003");
        ad.setAdCallbacks(callbacks);
        ad.show(null);
        assertEquals(Arrays.asList("showError 30101"), calls);
        calls.clear();
        closeEndCard(loadAndShow(ad.controller));
        assertEquals(Arrays.asList("loaded", "shown", "complete", "end card", "closed"), calls);
        // Once shown and closed, the ad no longer reports ready.
        assertFalse(ad.isReady());
    }

    @Test
    public void videoRemovedFromTheCacheIsDownloadedAgainAndPlays() {
        MaticooInterstitialVideoAd ad = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "7003");
        ad.controller.callback = callbacks;
        ad.controller.load(new HashMap<>());
        waitFor(() -> calls.contains("loaded"));
        // The first session's flow context holds the loaded AdResponse. Its media file URL is the
        // key of the cached video.
        FlowContext flowContext = ad.controller.sessions.get(0).session.flowContext;
        String url = ((AdResponse) AdReadyChecker.getAdWithSource(flowContext).first).getMediaFile();
        ad.controller.show();
        // The cached file is deleted after show but before the activity opens. The ad must still
        // play to "shown" with no error callback.
        assertTrue(FileCache.getCacheFile(url).delete());
        open();
        assertEquals(Arrays.asList("loaded", "shown"), calls);
    }

    @Test
    public void rewardedGrantsOneRewardWhenItsCountdownEnds() {
        RewardVideoAd2 ad = new RewardVideoAd2(RuntimeEnvironment.getApplication(), "2004");
        // Unit 2004 is a rewarded ad, so "reward" is expected to fall between "shown" and
        // "complete".
        ActivityController<AdActivity> screen = loadAndShow(ad.controller);
        runClock(() -> calls.contains("reward"));
        // the reward time (3 s) is up before the 5 s video ends
        assertTrue(video.player.getCurrentPosition() < 5000);
        closeEndCard(screen);
        assertEquals(Arrays.asList("loaded", "shown", "reward", "complete", "end card", "closed"), calls);
        // the reward event names the reward of the unit's settings, fetched at the load
        BooleanSupplier sent = () -> LocalServer.start().requests().stream().anyMatch(r -> r.body.contains("\"reward_id\":\"reward-2004\"")
                && r.body.contains("\"reward_amount\":40"));
        waitFor(sent);
        // waitFor does not fail at its deadline, so the condition is asserted once more.
        assertTrue(sent.getAsBoolean());
    }

    @Test
    public void rewardedClosedBeforeItsRewardTimeGrantsNone() {
        RewardVideoAd2 ad = new RewardVideoAd2(RuntimeEnvironment.getApplication(), "3004");
        ActivityController<AdActivity> screen = loadAndShow(ad.controller);
        // the close button comes after 2 s, the reward after 3 s
        View close = activity.findViewById(ResourceIds.id.ad_close);
        // Runs the clock until the close button shows, before the reward time has come.
        runClock(() -> close.getVisibility() == View.VISIBLE);
        // This click ends the video early and opens the end card. closeEndCard then closes that
        // end card, and no "reward" or "complete" is expected.
        close.performClick();
        closeEndCard(screen);
        assertEquals(Arrays.asList("loaded", "shown", "end card", "closed"), calls);
    }

    @Test
    public void muteFollowsTheSettingAndTheSoundButton() {
        MaticooInterstitialVideoAd ad = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "4003");
        // 0 keeps sound on and 1 mutes, as the template's muted flag shows once the ad plays.
        ad.setVideoMute(0);
        loadAndShow(ad.controller);
        TemplatePlayComponent template = (TemplatePlayComponent) activity.viewComponent;
        assertFalse(template.muted);
        // The sound button toggles the template's muted flag.
        activity.findViewById(ResourceIds.id.volume_fra).performClick();
        assertTrue(template.muted);

        calls.clear();
        // A second ad in the same test. After the list is cleared, activity and video point to
        // this ad's screen.
        MaticooInterstitialVideoAd muted = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "5003");
        muted.setVideoMute(1);
        loadAndShow(muted.controller);
        assertTrue(((TemplatePlayComponent) activity.viewComponent).muted);
    }

    @Test
    public void endCardCloseCountdownsStopOnceTheButtonShows() {
        // the interstitial ends on end card 1, the rewarded ad on end card 2
        MaticooInterstitialVideoAd ad = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "6003");
        loadAndShow(ad.controller);
        runClock(() -> calls.contains("end card"));
        EndCardComponent endCard = (EndCardComponent) activity.viewComponent;
        // Once the countdown has finished, 5 more seconds of clock must leave its value unchanged
        // and the close button visible.
        runClock(() -> endCard.countdownFinished);
        int left = endCard.countdown;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, endCard.countdown);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.id.ad_close).getVisibility());

        calls.clear();
        // The rewarded unit ends on the second end card type, whose countdown field is
        // countdownSeconds.
        loadAndShow(new RewardVideoAd2(RuntimeEnvironment.getApplication(), "6004").controller);
        runClock(() -> calls.contains("end card"));
        EndCardComponent2 endCard2 = (EndCardComponent2) activity.viewComponent;
        runClock(() -> endCard2.countdownFinished);
        int left2 = endCard2.countdownSeconds;
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left2, endCard2.countdownSeconds);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.id.ad_close).getVisibility());
    }

    @Test
    public void htmlInterstitialShowsItsPageAndClosesWithoutEndCard() {
        MaticooInterstitialVideoAd ad = new MaticooInterstitialVideoAd(RuntimeEnvironment.getApplication(), "2005");
        ad.setAdCallbacks(callbacks);
        ad.load(new HashMap<>());
        waitFor(() -> calls.contains("loaded"));
        ad.show(null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, intent).setup();
        activity = screen.get();
        // The web view is found with the same depth-first search as the player view.
        waitFor(() -> findWeb(activity.contentLayout) != null);
        // Robolectric's WebView runs no script: the page's part is done through the SDK's bridge
        ((JsBridge) Shadows.shadowOf(findWeb(activity.contentLayout)).getJavascriptInterface("sdk")).rendered();
        waitFor(() -> calls.contains("shown"));
        View close = activity.findViewById(ResourceIds.id.ad_close);
        // The close button shows after a delay, so the clock is run until it appears.
        runClock(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        waitFor(activity::isFinishing);
        screen.pause().stop().destroy();
        waitFor(() -> calls.contains("closed"));
        // An HTML ad gives no "complete" or "end card", only load, show and close.
        assertEquals(Arrays.asList("loaded", "shown", "closed"), calls);
    }

    /**
     * Returns the first AdWebView in child order, or null if there is none.
     */
    static AdWebView findWeb(View view) {
        if (view instanceof AdWebView) return (AdWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdWebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
