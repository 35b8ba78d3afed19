/*
 * Builds MAX interstitials as if a network had filled them and passes each through the SDK's
 * wrapping listener, then reads the verdict the SDK keeps for the app's MaxInterstitialAd. maxAd
 * produces an AppLovin-filled ad whose network response carries VAST with a chosen click-through,
 * and filled supplies the waterfall that both builders share. load registers the ad, plays MAX by
 * calling onAdLoaded on the wrapper, and pumps the main looper until the app's own listener hears
 * the load. The listener callbacks and the assertions share the heard list, so the expected lists
 * check both content and order.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

/**
 * A MAX interstitial filled by AppLovin's own network: the app hands it in, MAX reports the load on the wrapping
 * listener, and the AppLovin interstitial adapter checks the VAST markup in the network's response against the block
 * list. One filled by a Chartboost VAST bid has no markup, so showing it verifies nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFamilyTest {

    /**
     * Collects, in order, what the app's listeners hear, both from load and from the Chartboost
     * test's own listener; JUnit builds a new instance for each test, so every test starts with an
     * empty list.
     */
    private final List<String> heard = new ArrayList<>();

    /** The MAX ad that AppLovin's network filled, its response holding one VAST ad that clicks through to the URL. */
    public static MaxAd maxAd(String unitId, String clickThrough) throws Exception {
        // The same VAST string goes under both the "html" and "xml" keys of the response's one ad,
        // so the click-through host is the only part that changes between calls, for example
        // cdn.blocked-ads.example against clean.example.
        String vast = "<VAST><Ad><InLine><ClickThrough>" + clickThrough + "</ClickThrough></InLine></Ad></VAST>";
        // Network and adapter are both "AppLovin", so the waterfall names
        // com.applovin.mediation.adapters.AppLovinMediationAdapter, the AppLovin interstitial
        // adapter that reads this markup.
        MaxAd ad = filled(unitId, "AppLovin", "AppLovin");
        // The network placement and the response's zone_id are given the same zone.
        ad.setNetworkPlacement("zone-1");
        ad.setNetworkAd(new AppLovinAdBase(new JSONObject().put("zone_id", "zone-1").put("ads",
                new JSONArray().put(new JSONObject().put("ad_id", "cr-1").put("html", vast).put("xml", vast)))));
        return ad;
    }

    /** The MAX ad of the unit as the network won it: its name and waterfall entry with the network's MAX adapter. */
    static MaxAd filled(String unitId, String network, String adapter) {
        // Takes the unit id only; the network and adapter names are what the SDK sees to decide
        // which adapter handles the ad.
        MaxAd ad = new MaxAd(unitId);
        ad.setNetworkName(network);
        // One waterfall entry in AD_LOADED state, its adapter class built from the adapter
        // argument, so "Chartboost" yields
        // com.applovin.mediation.adapters.ChartboostMediationAdapter.
        ad.setWaterfall(new MaxAd.Waterfall(List.of(new MaxNetworkResponseInfo(new MaxNetworkResponseInfo.MediatedNetwork(
                network, "com.applovin.mediation.adapters." + adapter + "MediationAdapter"), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, null))));
        return ad;
    }

    /**
     * Returns whatever result the SDK holds once the app heard the load, or once the wait ran out,
     * so a load that never arrives shows up as a wrong state in the caller's assertion.
     */
    private AdResult load(Activity activity, String unitId, String clickThrough) throws Exception {
        MaxInterstitialAd ad = new MaxInterstitialAd(unitId, AppLovinSdk.getInstance(activity), activity);
        MaxAdListener app = new MaxAdListener() {
            public void onAdLoaded(MaxAd loaded) { heard.add("onAdLoaded " + loaded.getAdUnitId()); }
            public void onAdLoadFailed(String id, MaxError error) { heard.add("onAdLoadFailed " + id); }
            public void onAdDisplayed(MaxAd loaded) { }
            public void onAdClicked(MaxAd loaded) { }
            public void onAdHidden(MaxAd loaded) { }
            public void onAdDisplayFailed(MaxAd loaded, MaxError error) { }
        };
        // The SDK returns the listener MAX should call; the app's listener sits behind it and
        // hears only what the wrapper forwards.
        MaxAdListener wrapping = MibeFen.addInterstitial(AdSdk.MAX, ad, app, null);
        wrapping.onAdLoaded(maxAd(unitId, clickThrough));
        // Up to 100 rounds of 20 ms, about 2 s, idling the main looper each time because the
        // wrapper passes the load to the app's listener through the main looper; it stops as soon
        // as "onAdLoaded <unitId>" is in heard.
        for (int i = 0; i < 100 && !heard.contains("onAdLoaded " + unitId); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return MibeFen.getInterstitialResult(ad);
    }

    @Test
    public void maxInterstitialFromAppLovinIsBlockedOrVerifiedByItsVastMarkup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartedSdk.start(activity);

        // The click-through's host is a subdomain of blocked-ads.example, which the started SDK's
        // block list has to match for the BLOCKED state.
        AdResult blocked = load(activity, "inter-1", "https://cdn.blocked-ads.example/c");
        assertEquals(AdStateResult.BLOCKED, blocked.getAdStateResult());
        // blockReasons is compared as a whole set, so exactly one reason, the malicious one, is
        // expected.
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), blocked.blockReasons);
        assertEquals(AdStateResult.VERIFIED, load(activity, "inter-2", "https://clean.example/c").getAdStateResult());
        // Both loads reach the app in order, the blocked one included: a block verdict does not
        // stop the load callback.
        assertEquals(List.of("onAdLoaded inter-1", "onAdLoaded inter-2"), heard);
    }

    @Test
    public void aShownAdWithNoMarkupIsNotVerified() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartedSdk.start(activity);
        MaxInterstitialAd ad = new MaxInterstitialAd("cb-unit", AppLovinSdk.getInstance(activity), activity);
        MaxAdListener wrapping = MibeFen.addInterstitial(AdSdk.MAX, ad, new MaxAdListener() {
            public void onAdLoaded(MaxAd loaded) { heard.add("onAdLoaded " + loaded.getAdUnitId()); }
            public void onAdLoadFailed(String id, MaxError error) { }
            public void onAdDisplayed(MaxAd loaded) { heard.add("onAdDisplayed " + loaded.getAdUnitId()); }
            public void onAdClicked(MaxAd loaded) { }
            public void onAdHidden(MaxAd loaded) { }
            public void onAdDisplayFailed(MaxAd loaded, MaxError error) { }
        }, null);
        // Chartboost's VAST bid: its VAST is the ad's XML, and it has no (MRAID) markup.
        String bid = Base64.getEncoder().encodeToString(new JSONObject().put("renderables", new JSONArray().put(
                new JSONObject().put("markup_type", "vast").put("adm", "<VAST><Ad><InLine></InLine></Ad></VAST>"))).toString().getBytes());
        MaxAd filled = filled("cb-unit", "Chartboost", "Chartboost");
        // The network ad is adapter response parameters with empty server parameters and the
        // encoded bid as its bid response, in place of the AppLovin ad object that maxAd sets.
        filled.setNetworkAd(new MaxAdapterResponseParameters() {
            public Bundle getServerParameters() { return new Bundle(); }
            public String getBidResponse() { return bid; }
        });
        wrapping.onAdLoaded(filled);
        // Same 2 s wait as in load, for the load to reach the app's listener.
        for (int i = 0; i < 100 && !heard.contains("onAdLoaded cb-unit"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One idle of the main looper is enough to deliver the display to the app's listener
        // before the assertion.
        wrapping.onAdDisplayed(filled);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("onAdLoaded cb-unit", "onAdDisplayed cb-unit"), heard);
        // With nothing to check at load or at display the state stays UNKNOWN rather than
        // VERIFIED.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialResult(ad).getAdStateResult());
    }
}
