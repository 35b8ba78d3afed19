/*
 * Robolectric tests of ApsRenlaRixAdapter, which serves APS ad objects through the RenlaRix SDK
 * and reports to an ApsAdListener. Each listener call is recorded by name in events, and each test
 * compares the whole ordered list. setUp resets the adapter's static availability flags and sets
 * an accepted RenlaRix version, so each test decides the version check for itself.
 */
package com.amazon.aps_renlarix_adapter;

import android.app.Activity;
import android.os.Looper;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.device.ads.AdRegistration;
import com.renlarix.sdk.RenlaRix;
import com.renlarix.sdk.RenlaRixBannerAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApsRenlaRixAdapterTest {
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final ApsAdListener listener = new ApsAdListener() {
        @Override public void onAdLoaded(ApsAd ad) { events.add("loaded"); }
        @Override public void onAdFailedToLoad(ApsAd ad) { events.add("failedToLoad"); }
        @Override public void onAdClicked(ApsAd ad) { events.add("clicked"); }
        @Override public void onAdClosed(ApsAd ad) { events.add("closed"); }
        @Override public void onAdError(ApsAd ad) { events.add("error"); }
        @Override public void onAdOpen(ApsAd ad) { events.add("open"); }
        @Override public void onImpressionFired(ApsAd ad) { events.add("impression"); }
        @Override public void onVideoCompleted(ApsAd ad) { events.add("videoCompleted"); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRegistration.setContext(activity);
        // the gate's flags live as long as the process; each test starts from a new one
        for (String name : new String[] {"isSDKClassAvailable", "isSDKVersionValid"}) {
            // The flags are private static AtomicBoolean fields, reached by reflection and set to
            // false.
            Field flag = ApsRenlaRixAdapter.class.getDeclaredField(name);
            flag.setAccessible(true);
            ((AtomicBoolean) flag.get(null)).set(false);
        }
        // 1.11.0 is accepted, so the tests that don't change it can load.
        RenlaRix.sdkVersion = "1.11.0";
    }

    private static ApsAd ad(ApsAdFormat format) throws Exception {
        // Every test ad has placement p1 and markup; the full-screen calls pass a null format.
        return new ApsAd(new JSONObject().put("placementId", "p1").put("adm", "markup"), format);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOlderRenlarixIsRefusedUntilANewEnoughOneIsThere() throws Exception {
        // With 1.10.9 the load fails; after the version is raised to 1.12, a new adapter sees the
        // SDK as available and loads, so the earlier refusal does not stick.
        RenlaRix.sdkVersion = "1.10.9";
        new ApsRenlaRixAdapter().loadRewardedAd(activity, ad(null), listener);
        RenlaRix.sdkVersion = "1.12";
        ApsRenlaRixAdapter adapter = new ApsRenlaRixAdapter();
        assertTrue(adapter.isRenlaRixSDKAvailable());
        adapter.loadRewardedAd(activity, ad(null), listener);
        idle();
        assertEquals(Arrays.asList("failedToLoad", "loaded"), events);
    }

    @Test
    public void bannerMapsLoadAndRenderAndRefusesWhatItCannotLoad() throws Exception {
        ApsRenlaRixAdapter adapter = new ApsRenlaRixAdapter();
        ApsAd banner = ad(ApsAdFormat.BANNER_SMART);
        // A smart banner with markup loads, its view is a RenlaRixBannerAd, and this one load
        // gives both loaded and impression.
        adapter.loadAdView(activity, banner, listener);
        idle();
        assertTrue(banner.getAdView().getView() instanceof RenlaRixBannerAd);
        // An ad without adm and an ad with no format each give one failedToLoad when loaded as a
        // banner.
        adapter.loadAdView(activity, new ApsAd(new JSONObject().put("placementId", "p1"), ApsAdFormat.BANNER), listener);
        adapter.loadAdView(activity, ad(null), listener);
        assertEquals(Arrays.asList("loaded", "impression", "failedToLoad", "failedToLoad"), events);
    }

    @Test
    public void interstitialAndRewardedMapShowEventsAndShowNothingUnloaded() throws Exception {
        ApsRenlaRixAdapter adapter = new ApsRenlaRixAdapter();
        // A show before any fetch adds nothing, so the list starts with the fetch's loaded.
        adapter.showInterstitialAd(activity, ad(null), listener);
        adapter.fetchInterstitialAd(activity, ad(null), listener);
        idle();
        adapter.showInterstitialAd(activity, ad(null), listener);
        idle();
        adapter.loadRewardedAd(activity, ad(null), listener);
        idle();
        // The rewarded show adds videoCompleted between impression and closed, which the
        // interstitial show does not.
        adapter.showRewaredAd(activity, ad(null), listener);
        idle();
        assertEquals(Arrays.asList("loaded", "open", "impression", "closed", "loaded", "open", "impression", "videoCompleted", "closed"), events);
    }

    @Test
    public void signalCarriesTheTokenOfTheCallBefore() throws Exception {
        ApsRenlaRixAdapter adapter = new ApsRenlaRixAdapter();
        // Clearing the static bidder params makes the first signal carry no token.
        ApsRenlaRixAdapter.getBidderParams().clear();
        Map<String, Object> first = adapter.getSignal();
        assertEquals("mfx", first.get("bidderName"));
        assertFalse(first.containsKey("token"));
        // The token arrives after the first getSignal call; the loop polls the static params for
        // up to five seconds, and the next signal must carry a non-empty token.
        long end = System.currentTimeMillis() + 5000;
        while (!ApsRenlaRixAdapter.getBidderParams().containsKey("token") && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(adapter.getSignal().get("token").toString().length() > 0);
    }
}
