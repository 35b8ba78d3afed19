/*
 * Starts the SDK against the local server, then hands in two myTarget rewarded ads. The served
 * banner of each ad carries a landing page, one on a block-listed host and one not. Each load goes
 * through MibeFen.addRewardedAd, fires onLoad on the returned wrapping listener and pumps the main
 * looper until the app's listener records the event. It then reads the verdict for that ad. The
 * After method clears the block list and the adapter manager so that later tests start without the
 * server's rules.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.MibeFen;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A myTarget rewarded ad handed in as the app does: the wrapping listener hears the load, the ad's served banner
 * becomes the JSON the block list reads, and the app's own listener hears the load after it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedFamilyTest {

    /** The banner the myTarget engine keeps once the rewarded ad has loaded. */
    static class ServedBanner {
        /**
         * The test expects the SDK to read this banner's fields into the JSON the block list
         * checks; trackingLink carries the landing page that is matched.
         */
        final String type = "native";
        final String id;
        final String trackingLink;

        ServedBanner(String id, String trackingLink) {
            this.id = id;
            this.trackingLink = trackingLink;
        }
    }

    static class ServedRewarded extends RewardedAd {
        /**
         * One object whose currentBanner field holds the banner; the verdicts depend on the SDK
         * reaching the banner through this shape.
         */
        final Object[] engine;

        ServedRewarded(ServedBanner banner) {
            // The app listener echoes this source, so each load logs "load source-7".
            super("source-7");
            engine = new Object[]{new Object() { final ServedBanner currentBanner = banner; }};
        }
    }

    @After
    public void noBlockList() {
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{}");
        // Drops the adapter manager that the started SDK filled, so that the next test builds it
        // again.
        AdapterManager.instance = null;
    }

    private AdResult load(String landingPage, List<String> heard) throws InterruptedException {
        RewardedAd ad = new ServedRewarded(new ServedBanner("mt-" + landingPage.length(), landingPage));
        RewardedAd.RewardedAdListener app = new RewardedAd.RewardedAdListener() {
            public void onLoad(RewardedAd a) { heard.add("load " + a.getAdSource()); }
            public void onNoAd(IAdLoadingError e, RewardedAd a) { heard.add("noAd"); }
            public void onClick(RewardedAd a) { }
            public void onDisplay(RewardedAd a) { }
            public void onDismiss(RewardedAd a) { }
            public void onReward(Reward r, RewardedAd a) { }
        };
        // The SDK returns its own listener wrapping the app's; the test calls it as the myTarget
        // engine would.
        RewardedAd.RewardedAdListener wrapping = MibeFen.addRewardedAd(AdSdk.MYTARGET, ad, app, null);
        int before = heard.size();
        wrapping.onLoad(ad);
        // The relay may arrive later on the main looper, so this waits up to 100 rounds of 20 ms
        // (about 2 s). A timeout does not fail here; the later assertions catch it.
        for (int i = 0; i < 100 && heard.size() == before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Read only after the app heard the load, when the verdict is expected to be set.
        return MibeFenInternal.INSTANCE.getAdResult(ad, AdFormat.REWARDED);
    }

    @Test
    public void blockListedCreativeIsBlockedAndACleanOneVerified() throws Exception {
        // Starting the SDK loads the local server's block list, which the first ad must hit.
        StartedSdk.start(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> heard = new ArrayList<>();

        AdResult blocked = load("https://x.blocked-ads.example/c", heard);
        assertEquals(AdStateResult.BLOCKED, blocked.getAdStateResult());
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), blocked.blockReasons);

        AdResult clean = load("https://chess.example/install", heard);
        assertEquals(AdStateResult.VERIFIED, clean.getAdStateResult());
        // Both loads reach the app's listener in order, the blocked one as well as the verified
        // one.
        assertEquals(List.of("load source-7", "load source-7"), heard);
    }
}
