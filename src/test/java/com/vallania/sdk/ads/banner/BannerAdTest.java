/*
 * Runs the banner ad end to end against a local HTTP server under Robolectric: video, HTML and
 * MRAID creatives, failed loads, bidding, render timeouts and expiry. Each test loads a unit
 * through MaticooBannerAd and attaches the returned view to an activity. It then drives the page's
 * JavaScript bridges by hand and checks the order of listener callbacks, recorded in calls, plus
 * the requests the server saw. waitFor keeps the main looper running, so posted SDK work completes
 * while the test thread polls.
 */
package com.vallania.sdk.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.base.common.SDKInitCallback;
import com.vallania.sdk.base.common.SdkInitConfiguration;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.mraid.MraidAdView;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.base.common.mraid.MraidBridge;
import com.vallania.sdk.base.common.mraid.MraidDialog;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.JsBridge;
import com.vallania.sdk.callbacks.AdEventListener;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.model.ComponentError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /**
     * Started again before each test; received() inspects the requests logged by this instance.
     */
    private LocalServer server;
    private Activity activity;
    private FrameLayout root;
    /**
     * Synchronized because the SDK's callbacks append to it while waitFor conditions read it on
     * the test thread; tests assert on its toString, such as "[complete, show, close]".
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by onAdComplete, so it stays null when every load in a test fails.
     */
    private View bannerView;

    /**
     * Records each callback as a short word, with the error code appended for failures, so whole
     * event sequences can be compared as one string.
     */
    private final AdEventListener listener = new AdEventListener() {
        @Override public void onAdComplete(MaticooIds ids, View view) { calls.add("complete"); bannerView = view; }
        @Override public void onAdError(MaticooIds ids, ComponentError error) { calls.add("error " + error.getErrorCode()); }
        @Override public void onAdShow(MaticooIds ids) { calls.add("show"); }
        @Override public void onAdClick(MaticooIds ids) { calls.add("click"); }
        @Override public void onLeaveApp(MaticooIds ids) { calls.add("leave"); }
        @Override public void onAdClose(MaticooIds ids) { calls.add("close"); }
        @Override public void onShowError(MaticooIds ids, ComponentError error) { calls.add("showError " + error.getErrorCode()); }
    };

    @Before
    public void setUp() {
        server = LocalServer.start();
        // Both the ad host and the event host point at the local server under "/vallania", the
        // prefix that received() expects.
        System.setProperty("vallania.host", server.baseUrl() + "/vallania");
        System.setProperty("vallania.event.host", server.baseUrl() + "/vallania");
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
        // web pages open in the app; store links leave it
        VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.IN_APP);
        // The init flag stays set for the rest of the run, so only the first test initializes; the
        // list is local to this call, and waiting on it avoids starting before the init answer.
        if (!VallaNiaAds.isSdkInitialized()) {
            List<String> init = new ArrayList<>();
            VallaNiaAds.initializeSdk(RuntimeEnvironment.getApplication(), new SdkInitConfiguration.Builder().appKey("key-banner").build(),
                    new SDKInitCallback() {
                        @Override public void onSuccess() { init.add("ok"); }
                        @Override public void onError(ComponentError error) { init.add("error"); }
                    });
            waitFor(() -> !init.isEmpty());
        }
        // the app settings bring the flow configuration: verify rules and the banner's image asset
        waitFor(() -> AdFlowConfig.getInstance().getSceneConfig("loadAd") != null);
        // setup() drives the activity through create, start and resume, so views added to root are
        // attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so posted callbacks run.
     * On timeout or interrupt it returns quietly and leaves the following assertion to fail.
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

    private MaticooBannerAd load(String unitId) {
        // The default extras set can_close_ad to true; the close tests click the banner's close
        // button.
        return load(unitId, Collections.singletonMap("can_close_ad", true));
    }

    private MaticooBannerAd load(String unitId, java.util.Map<String, Object> extras) {
        MaticooBannerAd banner = new MaticooBannerAd(unitId);
        banner.setAdCallbacks(listener);
        banner.load(extras);
        // Returns after the first callback of any kind, so callers then assert whether it was
        // complete or an error.
        waitFor(() -> !calls.isEmpty());
        return banner;
    }

    private ShadowWebView showOnScreen() {
        // The web view is only built once the banner view is attached, which is why the search is
        // retried in waitFor.
        root.addView(bannerView);
        waitFor(() -> find(root, AdWebView.class) != null);
        AdWebView webView = find(root, AdWebView.class);
        assertNotNull(webView);
        return Shadows.shadowOf(webView);
    }

    /**
     * Depth-first, parent before children: it returns the first match in child order, or null when
     * no descendant has the type.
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

    private boolean received(String path, String text) {
        // The path must match exactly after the "/vallania" prefix, while the text only has to
        // appear in the query's string form, for example "ad=1001".
        return server.requests().stream().anyMatch(r -> r.path.equals("/vallania" + path) && String.valueOf(r.query).contains(text));
    }

    @Test
    public void videoBannerPlaysShowsAndCloses() {
        load("1006");
        assertEquals("[complete]", calls.toString());
        root.addView(bannerView);
        // Attaching the banner lets the SDK create its video player view; the loop below waits for
        // playback to start.
        waitFor(() -> find(root, VideoPlayerView2.class) != null);
        VideoPlayerView2 video = find(root, VideoPlayerView2.class);
        // the server's MP4 has no picture: ExoPlayer plays it on the clock, the first frame is
        // reported through the player's listener as the video renderer would
        for (int i = 0; i < 50 && video.player.stateMachine.getState() != PlayState.STARTED; i++) {
            // Each round moves the main looper clock forward 100 ms, so for at most 50 rounds the
            // player gets about 5 s of simulated time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertEquals(PlayState.STARTED, video.player.stateMachine.getState());
        video.player.playerListener.onRenderedFirstFrame();
        // The show callback waits for the first frame, so it can only arrive after the manual call
        // above.
        waitFor(() -> calls.contains("show"));
        // The first click opens the reason choices; only choosing "not interested" closes the ad
        // and fires close.
        bannerView.findViewById(ResourceIds.id.banner_close).performClick();
        bannerView.findViewById(ResourceIds.id.tv_close_not_interested).performClick();
        waitFor(() -> calls.contains("close"));
        assertEquals("[complete, show, close]", calls.toString());
    }

    @Test
    public void htmlBannerLoadsShowsClicksAndCloses() {
        load("1001");
        assertEquals("[complete]", calls.toString());
        // Loading already fetched the banner's asset from the server, tagged with the unit id.
        assertTrue(received("/asset", "ad=1001"));
        ShadowWebView page = showOnScreen();
        // The shadow web view runs no JavaScript, so the test checks that the page calls
        // sdk.rendered() and then calls it through the bridge itself.
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("sdk.rendered()"));
        JsBridge sdk = (JsBridge) page.getJavascriptInterface("sdk");
        sdk.rendered();
        waitFor(() -> calls.contains("show"));
        waitFor(() -> received("/imp", "e=imp"));
        assertTrue(received("/imp", "e=imp"));

        // The click URL points at the local server; the SDK must report click and leave, and start
        // an activity for a Play Store link, as the browser rule in setUp expects.
        sdk.click(server.baseUrl() + "/vallania/click?ad=x");
        waitFor(() -> calls.contains("leave"));
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("play.google.com", opened.getData().getHost());
        waitFor(() -> received("/imp", "e=click"));
        assertTrue(received("/imp", "e=click"));

        bannerView.findViewById(ResourceIds.id.banner_close).performClick();
        // After the first close click the reason view is shown and the ad is still open.
        assertEquals(View.VISIBLE, bannerView.findViewById(ResourceIds.id.closeReasonView).getVisibility());
        bannerView.findViewById(ResourceIds.id.tv_close_not_interested).performClick();
        waitFor(() -> calls.contains("close"));
        assertEquals("[complete, show, click, leave, close]", calls.toString());
        // Once a reason is picked, the banner shows its closed view in place of the ad.
        assertEquals(View.VISIBLE, bannerView.findViewById(ResourceIds.id.bannerClosedView).getVisibility());
    }

    @Test
    public void mraidBridgeHandlesItsCommands() {
        load("1002");
        ShadowWebView page = showOnScreen();
        // The MRAID bridge is registered on the page under this JavaScript name.
        MraidBridge mraid = (MraidBridge) page.getJavascriptInterface("MASTMRAIDWebView");
        assertEquals(MraidAdView.STATE_LOADING, mraid.getState());
        // Expanding before ready is refused: the page receives an error through evaluated
        // JavaScript and the state stays LOADING.
        mraid.expand("");
        waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("error"));
        // ready moves the state to DEFAULT and reports the show.
        mraid.ready();
        waitFor(() -> calls.contains("show"));
        assertEquals(MraidAdView.STATE_DEFAULT, mraid.getState());

        // A 300 by 100 size at offset zero; resize then moves the state to RESIZED, and close
        // brings it back to DEFAULT.
        mraid.setResizeProperties("{\"width\":300,\"height\":100,\"offsetX\":0,\"offsetY\":0}");
        mraid.resize();
        waitFor(() -> mraid.getState() == MraidAdView.STATE_RESIZED);
        assertEquals(MraidAdView.STATE_RESIZED, mraid.getState());
        mraid.close();
        waitFor(() -> mraid.getState() == MraidAdView.STATE_DEFAULT);
        assertEquals(MraidAdView.STATE_DEFAULT, mraid.getState());

        mraid.expand("");
        waitFor(() -> mraid.getState() == MraidAdView.STATE_EXPANDED);
        // Expanding shows a dialog, and close must dismiss that same dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mraid.close();
        waitFor(() -> mraid.getState() == MraidAdView.STATE_DEFAULT);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A web URL opens in the in-app MRAID dialog and counts as a click; a store URL starts an
        // outside activity and counts as leaving the app.
        mraid.open("https://advertiser.example/page");
        waitFor(() -> calls.contains("click"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MraidDialog);
        mraid.open("https://play.google.com/store/apps/details?id=com.example.chess");
        waitFor(() -> calls.contains("leave"));
        assertEquals("play.google.com", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void noFillAndRefusedUnitsFailToLoad() {
        load("1000");
        // Unit 1000 must fail with code 20107 only, with no complete; calls is cleared so the
        // second unit's result stands alone.
        assertEquals("[error 20107]", calls.toString());
        calls.clear();
        load("1009");
        assertEquals("[error 20104]", calls.toString());
        // No load completed, so no banner view was ever handed out.
        assertFalse(bannerView != null);
    }

    @Test
    public void loadByBidFetchesTheWonAd() {
        MaticooBannerAd banner = new MaticooBannerAd("1001");
        banner.setAdCallbacks(listener);
        // An empty bid id fails with code 20103 and no complete.
        banner.loadByBid("", null);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[error 20103]", calls.toString());
        calls.clear();
        banner.loadByBid("bid-7", null);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[complete]", calls.toString());
        // The bid id must reach the server as the request_id query parameter of getBiddingResult.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/vallania/getBiddingResult")
                && "bid-7".equals(r.query.get("request_id"))));
    }

    @Test
    public void pageThatNeverRendersIsAShowError() {
        load("1001");
        showOnScreen();
        // The page never calls sdk.rendered(), and the looper clock jumps 11 seconds, which must
        // end the show as a show error with code 40002.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        waitFor(() -> calls.size() > 1);
        assertEquals("[complete, showError 40002]", calls.toString());
    }

    @Test
    public void expiredAdIsNotShown() {
        // the stand-in server gives the ad the validity the request asks for
        load("1011", Collections.singletonMap("valid_time", 0));
        assertEquals("[complete]", calls.toString());
        // The show attempt starts when the view is attached; with a validity of 0 the ad is
        // expired and must fail with code 30101 instead of being shown.
        root.addView(bannerView);
        waitFor(() -> calls.size() > 1);
        assertEquals("[complete, showError 30101]", calls.toString());
    }
}
