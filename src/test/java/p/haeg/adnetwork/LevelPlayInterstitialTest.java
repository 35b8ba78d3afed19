/*
 * Holds two separate checks on ironSource ads. The first passes IronSourceInterstitialAdapter a
 * plain object whose nested fields carry the names the ironSource SDK uses, and expects the
 * adapter to pick the network ad from the demand-source map by the bid id. The second feeds
 * ImpressionTracker a LevelPlay-like impression whose values sit in one JSON field, and expects
 * the keys named in the config to be posted on an EventBus under ON_REVENUE_EXTRACTED.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/**
 * The IronSource interstitial session under a legacy ironSource ad: the network's ad is the one
 * the mediation's demand-source map holds under the winning instance's bid id.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayInterstitialTest {

    /** The mediation object inside the publisher's ad, as the ironSource SDK keeps it. */
    static class IronSourceMediation {
        /**
         * Keys are "IronSource_" followed by a bid id; two entries make sure the adapter picks by
         * bid rather than taking any entry.
         */
        final Map<String, Object> mDemandSourceToISAd = new HashMap<>();
    }

    static class PublisherAd {
        final IronSourceMediation mediation = new IronSourceMediation();
    }

    @Test
    public void networkAdIsTheDemandSourceOfTheBid() {
        PublisherAd ad = new PublisherAd();
        Object other = new Object();
        Object winner = new Object();
        ad.mediation.mDemandSourceToISAd.put("IronSource_5", other);
        ad.mediation.mDemandSourceToISAd.put("IronSource_7", winner);
        // With bid id "7" the key the adapter should look up is "IronSource_7", giving winner and
        // not other.
        MediatorExtraData data = new MediatorExtraData(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, "unit-1");
        data.setBidId("7");
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
        // The extras live on the session's shared companion, so they are cleared to keep another
        // test's value out of this lookup.
        AdSessionBase.Companion.setExtras(null);

        // assertSame checks identity: the adapter must hand back the exact object stored in the
        // map.
        assertSame(winner, new IronSourceInterstitialAdapter(params).getAdView());
    }

    /** LevelPlay's impression data, its values kept as one JSON object. */
    static class LevelPlayImpression {
        final JSONObject allData;

        LevelPlayImpression(JSONObject allData) {
            this.allData = allData;
        }
    }

    @Test
    public void impressionWithoutLifetimeRevenuePostsItsRevenue() throws Exception {
        // The config's interstitial section lists revenue and precision as the keys to copy from
        // the impression.
        AdNetworkConfig7 config = new AdNetworkConfig7(new JSONObject(
                "{\"interstitial\":{\"rv_j_d\":{\"keys\":[\"revenue\",\"precision\"],\"md\":1}}}"), "interstitial");
        // Every part here uses the lazy coroutine scope, so delivery does not need the main looper
        // to be idled.
        EventBus bus = new EventBus(CoroutineScopes.INSTANCE.getLazyScope());
        // A copy-on-write list, because the handler adds from the scope's thread while the test
        // thread polls its size.
        CopyOnWriteArrayList<JSONObject> posted = new CopyOnWriteArrayList<>();
        bus.register(new EventBusParams<JSONObject>(AdLifecycleEvent.ON_REVENUE_EXTRACTED, json -> {
            posted.add(json);
            return Unit.INSTANCE;
        }));
        ImpressionTracker tracker = new ImpressionTracker(config, CoroutineScopes.INSTANCE.getLazyScope());

        // The impression carries revenue 2.5 and precision "BID" and no lifetimeRevenue key.
        tracker.extractRevenue(new LevelPlayImpression(new JSONObject("{\"revenue\":2.5,\"precision\":\"BID\"}")), bus);

        // Polls for up to 5 s at 20 ms steps; the assertion after it names the failure if nothing
        // arrived.
        long end = System.currentTimeMillis() + 5000;
        while (posted.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("no revenue posted", 1, posted.size());
        assertEquals(2.5, posted.get(0).getDouble("revenue"), 0.0);
        assertEquals("BID", posted.get(0).getString("precision"));
        // A key absent from the impression must be absent from the posted JSON too, not added with
        // a default.
        assertFalse(posted.get(0).has("lifetimeRevenue"));
    }
}
