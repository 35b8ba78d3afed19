package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/**
 * The LevelPlay rewarded session: a bidding ad's IronSource bid picks the adapter by its type
 * (JSON or web view), and an ad without bidding keeps its ad object for the extractor.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayRewardedTest {

    /**
     * One object is both the publisher's ad and the params' ad, so adWithoutBiddingKeepsItsAd can
     * check identity.
     */
    private final Object ad = new Object();

    @Before
    public void sdkStore() {
        // ads are watched once the SDK has its store, as after init
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private AdNetworkParams params() {
        MediatorExtraData data = new MediatorExtraData(AdSdk.LEVELPLAY, ad, AdFormat.REWARDED, "unit-1");
        return new AdNetworkParams(new AdAnalysisHandler(), data, ad,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
    }

    /** The session's part for a bidding ad: the bid (its URL-encoded markup) is the ad object. */
    private AdEventListener2 adapterForBid(String type) throws Exception {
        // The first bid's ext.type picks the adapter, and its crid becomes the extractor name.
        String markup = "{\"seatbid\":{\"bid\":[{\"crid\":\"cr-9\",\"ext\":{\"type\":\"" + type + "\"}}]}}";
        AdNetworkParams params = params();
        params.setActive(true);
        // The markup is URL-encoded and held as a string under "adMarkup"; the whole JSON string
        // is the ad object.
        params.setAdObject(new JSONObject().put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString());
        return new IronSourceRewardedFactory().createAdapter(params);
    }

    @Test
    public void bidTypePicksTheAdapter() throws Exception {
        AdEventListener2 json = adapterForBid("JSON");
        assertTrue(json instanceof IronSourceRewardedAdapter);
        assertEquals("cr-9", ((BannerAdapter) json.getAdNetworkParams().getAdViewHolder()).getExtractorName());
        // An MRAID bid gets the web view RewardedAdapter instead of the JSON one.
        assertTrue(adapterForBid("MRAID") instanceof RewardedAdapter);
    }

    @Test
    public void adWithoutBiddingKeepsItsAd() {
        AdNetworkParams params = params();
        LevelPlayRewardedAdapter session = new LevelPlayRewardedAdapter(params);
        assertSame(ad, session.getAdView());
        // Without a bid, the session leaves the params inactive.
        assertFalse(params.isActive());
    }
}
