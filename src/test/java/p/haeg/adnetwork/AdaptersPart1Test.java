package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.device.ads.DTBAdResponse;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Network adapters, part 1: the per-ad feature holder every adapter builds, and the Amazon bid lookup
 * of the Amazon banner adapters. The adapter families themselves (banner, interstitial, rewarded,
 * native) are not reachable yet: their bases wait on AdNetworkRouter and AdSessionController.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersPart1Test {

    /**
     * Bus collectors run on the default dispatcher, off the test thread, so the test waits on a
     * latch instead of checking at once.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());

    @Test
    public void featuresOfAnAdReportAllDoneOnceTheAdCloses() throws Exception {
        // ads are watched once the SDK has its store, as after init
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        EventBus bus = new EventBus(scope);
        CountDownLatch done = new CountDownLatch(1);
        // The collector is registered before ON_AD_CLOSED is posted, so the all-done event cannot
        // go out unseen.
        bus.<Object>collect(AdLifecycleEvent.ON_ALL_FEATURES_DONE, value -> { done.countDown(); return Unit.INSTANCE; });
        RewardedAdData features = new RewardedAdData(new FeaturesParams(bus, scope, AdSdk.ADMOB,
                Collections.emptyList(), AdFormat.BANNER, AdSdk.MAX, "unit-1", new EmptyInitListener(), null));
        assertFalse(features.hasCreator()); // a banner gets no time limit

        bus.post(AdLifecycleEvent.ON_AD_CLOSED, null);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        features.release();
    }

    /** A stand-in rewarded ad that keeps its response JSON two objects deep, as network SDKs do. */
    static class StandInRewardedAd {
        private final Object response = new Object() {
            // The creative id comes out as r-9, this body's request_id value. The test expects the
            // platform to be VIDEO for this body.
            private final String body = "{\"request_id\":\"r-9\",\"ct\":\"fb-rv\",\"video_url\":\"https://cdn/v.mp4\"}";
        };
    }

    @Test
    public void rewardedExtractorReadsTheAdJsonTheConfigDescribes() throws Exception {
        FacebookRewardedAd extractor = new FacebookRewardedAd(AdSdk.FACEBOOK);
        // The rewarded config as AdapterManager builds it from the network's SDK config.
        extractor.adObject = new RewardedConfig2(new JSONObject(
                "{\"rewarded\":{\"data\":{\"me\":\"2\",\"keys\":[\"request_id\",\"ct\"],\"md\":3}}}"));

        StandInRewardedAd ad = new StandInRewardedAd();
        extractor.setAdView(new WeakReference<>(ad));

        assertEquals("r-9", extractor.getCreativeId());
        assertEquals(CreativeType3.VIDEO, extractor.getPlatform());
        extractor.setAdView(new WeakReference<>(null));
        assertEquals("r-9", extractor.getCreativeId()); // a cleared reference keeps the last ad's data
        extractor.setAdView(new WeakReference<>(new Object()));
        // A live object with no such response replaces the kept data, so the id is null and not
        // the last ad's.
        assertNull(extractor.getCreativeId());
    }

    @Test
    public void amazonBidIsTheOnePublisherBiddingHoldsForTheAdUnit() {
        DTBAdResponse bid = new DTBAdResponse("bid-1", "crid-1", null);
        InAppBidding bidding = new InAppBidding() {
            @Override
            public Object getPrebidObject(AdFormat adFormat, String adUnitId) {
                return null;
            }

            @Override
            public Object getAmazonObject(AdFormat adFormat, String adUnitId) {
                // Only BANNER with unit-7 gets the bid, so the lookup must pass the ad unit and
                // format from MediatorExtraData.
                return adFormat == AdFormat.BANNER && adUnitId.equals("unit-7") ? bid : null;
            }
        };

        assertSame(bid, AmazonBidHelper.INSTANCE.getDtbResponse(bidding,
                new MediatorExtraData(AdSdk.MAX, new Object(), AdFormat.BANNER, "unit-7")));
        // Another ad unit gets null, never some other unit's bid.
        assertNull(AmazonBidHelper.INSTANCE.getDtbResponse(bidding,
                new MediatorExtraData(AdSdk.MAX, new Object(), AdFormat.BANNER, "unit-8")));
    }
}
