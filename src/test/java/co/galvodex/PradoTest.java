/*
 * Robolectric tests of the Prado SDK against the local server. They cover init checks and signing,
 * the banner, interstitial and rewarded lifecycles, a server with no fill, the bid flow and the OM
 * session decorator. Each test builds a new activity and turns fill on, and the tests that need an
 * uninitialized SDK reset it first. Ad pages are driven by calling their bridge methods directly,
 * such as onViewReady, onImpression, onRewarded and onClose. The resulting callbacks are compared
 * as ordered strings recorded by PradoHost.Events.
 */
package co.galvodex;

import android.app.Activity;
import android.util.Base64;

import co.galvodex.ads.banners.PradoBannerView;
import co.galvodex.ads.fullscreen.interstitial.PradoInterstitialAd;
import co.galvodex.ads.fullscreen.rewarded.PradoRewardedAd;
import co.galvodex.sdk.Prado;

import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper;
import com.cymevia.sdk.omid.OMSessionAdapter;
import com.cymevia.sdk.omid.OMSessionAdapterSafeStateDecorator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.PradoRoutes;

import static co.galvodex.PradoHost.await;
import static co.galvodex.PradoHost.idle;
import static co.galvodex.PradoHost.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PradoTest {
    private Activity activity;

    /**
     * fill is a static flag of the routes, so it is turned back on before every test because
     * noFillFailsTheLoad turns it off.
     */
    @Before
    public void setUp() {
        activity = PradoHost.activity();
        PradoRoutes.fill = true;
    }

    /**
     * Fails the test unless initSuccess is the only event this init's listener received.
     */
    private void init() {
        assertEquals(List.of("initSuccess"), PradoHost.init(activity, "12345", "c2VjcmV0").list);
    }

    @Test
    public void initRefusesBadParametersAndNothingRunsBeforeIt() throws Exception {
        // Reset first because another test may already have initialized the SDK in this process.
        PradoHost.uninitialize();
        // A publisher id with letters and a 49-character token are each refused with error 1000;
        // neither leaves the SDK initialized or makes a signal for any format.
        assertEquals(List.of("initError 1000"), PradoHost.init(activity, "12ab", "token").list);
        assertEquals(List.of("initError 1000"), PradoHost.init(activity, "12345", "x".repeat(49)).list);
        assertFalse(Prado.isInitialized());
        assertNull(PradoBannerView.getSignal());
        assertNull(PradoRewardedAd.getSignal());
        // a retry after the failures succeeds and tells only its own listener
        init();
        assertTrue(Prado.isInitialized());
    }

    @Test
    public void initIsSignedAndTheSignalNamesItsWidget() throws Exception {
        PradoHost.uninitialize();
        init();
        List<LocalServer.Request> requests = LocalServer.start().requests();
        // The init request is taken as the last one the server recorded.
        LocalServer.Request initRequest = requests.get(requests.size() - 1);
        assertEquals("/api/initSDK", initRequest.path);
        // The Access-Key header is the publisher id and the token joined by two colons.
        assertEquals("12345::c2VjcmV0", initRequest.header("Access-Key"));
        // The signal is Base64 of a JSON object; decoding it shows the widget type of the class
        // asked and the publisher id.
        JSONObject signal = new JSONObject(new String(Base64.decode(PradoInterstitialAd.getSignal(), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("interstitial", signal.getString("widget_type"));
        assertEquals("12345", signal.getString("publisher_id"));
    }

    @Test
    public void bannerLoadsShowsAndCloses() {
        init();
        PradoHost.Events events = new PradoHost.Events();
        PradoBannerView banner = new PradoBannerView(activity);
        banner.setBannerCallback(events);
        banner.load();
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=banner");
        page.onViewReady();
        idle();
        // After the page reports ready, the SDK runs kpShow() in it; the idle() above lets that
        // posted script run first.
        assertEquals("kpShow()", PradoHost.lastScript(activity, "widget_type=banner"));
        page.onImpression();
        idle();
        banner.close();
        // Exactly these four events, in this order, with nothing between them.
        assertEquals(Arrays.asList("loaded", "shown", "impression", "closed"), events.list);
    }

    @Test
    public void interstitialShowsOnceWithOmAndRefusesASecondShow() {
        init();
        // Clearing the log makes the OMID count below cover only this ad.
        ShadowLog.clear();
        PradoHost.Events events = new PradoHost.Events();
        PradoInterstitialAd.load(activity, events);
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=interstitial");
        page.onViewReady();
        await(() -> events.ad != null);
        PradoInterstitialAd ad = (PradoInterstitialAd) events.ad;
        ad.show();
        page.onImpression();
        page.onClose();
        idle();
        // A second show after the ad closed must fail with 10500 and add no second shown.
        ad.show();
        assertEquals(Arrays.asList("loaded", "shown", "impression", "closed", "failedToShow 10500"), events.list);
        // Exactly two entries under the OMID tag for this single shown ad.
        assertEquals(2, ShadowLog.getLogsForTag("OMID").size());
    }

    @Test
    public void rewardedRewardsOnlyWhileShowing() {
        init();
        PradoHost.Events events = new PradoHost.Events();
        PradoRewardedAd.load(activity, events);
        HtmlViewWrapper.JsBridge page = page(activity, "widget_type=rewarded");
        // This reward comes before the ad is loaded or shown, so it must not be reported; only the
        // reward after the impression appears in the list.
        page.onRewarded();
        page.onViewReady();
        await(() -> events.ad != null);
        ((PradoRewardedAd) events.ad).show();
        page.onImpression();
        page.onRewarded();
        page.onClose();
        idle();
        assertEquals(Arrays.asList("loaded", "shown", "impression", "reward", "closed"), events.list);
    }

    @Test
    public void noFillFailsTheLoad() {
        init();
        // Turned off after init so that only the ad request meets a server with no fill.
        PradoRoutes.fill = false;
        PradoHost.Events events = new PradoHost.Events();
        PradoInterstitialAd.load(activity, events);
        await(() -> !events.list.isEmpty());
        assertEquals(List.of("failedToLoad 10404"), events.list);
        // the request was signed (the server checks the hash) and, with no advertising id, carries the session id
        List<LocalServer.Request> requests = LocalServer.start().requests();
        LocalServer.Request waterfall = requests.get(requests.size() - 1);
        assertEquals("/api/waterfall", waterfall.path);
        // ifa_type is read from the query of the last recorded request, which must be the
        // waterfall call.
        assertEquals("sessionid", waterfall.query.get("ifa_type"));
    }

    @Test
    public void aBidLoadsOnlyOnceWonAndOnlyOnce() throws Exception {
        init();
        PradoHost.Events bidEvents = new PradoHost.Events();
        // A bid request opens its own page under /prado/rtb; once that page is ready, the SDK asks
        // it for a rewarded bid with kpRequestBid.
        PradoRewardedAd.requestBid(activity, bidEvents);
        HtmlViewWrapper.JsBridge bidder = page(activity, "/prado/rtb");
        bidder.onViewReady();
        idle();
        assertEquals("kpRequestBid('rewarded')", PradoHost.lastScript(activity, "/prado/rtb"));
        // The bid body is fetched from the local server and passed in through the bidder page's
        // bridge; the price it carries must come out as 3.5.
        try (InputStream in = new URL(LocalServer.start().baseUrl() + "/prado/bid?widget_type=rewarded").openStream()) {
            bidder.onBidResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        await(() -> bidEvents.bid != null);
        assertEquals(3.5, bidEvents.bid.getPrice(), 0.0);

        List<String> loads = new ArrayList<>();
        PradoHost.Events notWon = new PradoHost.Events();
        // A load from the bid before confirmWin fails with 10415.
        PradoRewardedAd.load(activity, bidEvents.bid, notWon);
        // The win is confirmed at 3.0, below the bid's 3.5 price, and the load after it still
        // succeeds.
        bidEvents.bid.confirmWin(3.0);
        PradoHost.Events won = new PradoHost.Events();
        PradoRewardedAd.load(activity, bidEvents.bid, won);
        // Only the load after the win opens an ad page, and the page must report ready before
        // loaded arrives.
        page(activity, "widget_type=rewarded").onViewReady();
        await(() -> won.ad != null);
        PradoHost.Events again = new PradoHost.Events();
        // A second load from the same bid fails with 10417, so one bid yields one ad.
        PradoRewardedAd.load(activity, bidEvents.bid, again);
        // Each listener's last event is kept, so the three loads are compared in the order they
        // ran.
        loads.add(notWon.last());
        loads.add(won.last());
        loads.add(again.last());
        assertEquals(Arrays.asList("failedToLoad 10415", "loaded", "failedToLoad 10417"), loads);
    }

    @Test
    public void omSessionStartsOnceAndFinishesOnlyAfterAStart() {
        List<String> calls = new ArrayList<>();
        // The wrapped adapter records each call and throws from start; the recorded calls show
        // which calls the decorator lets through.
        OMSessionAdapter session = new OMSessionAdapterSafeStateDecorator(new OMSessionAdapter() {
            @Override public void start() { calls.add("start"); throw new IllegalStateException("measurement down"); }
            @Override public void finish() { calls.add("finish"); }
        });
        // A finish before any start is dropped. The exception from start does not reach the test,
        // and that start still counts, so the second start is dropped. Only the first finish after
        // it passes.
        session.finish();
        session.start();
        session.start();
        session.finish();
        session.finish();
        assertEquals(Arrays.asList("start", "finish"), calls);
    }
}
