/*
 * Checks the verdict that the mediated network base gives a GAM banner from the JSON pulled out of
 * its creative. loadedBanner wires each banner with a JSON extractor that has nothing on load, so
 * the verdict comes only from the verifyAd calls that follow. Which rule a URL hits decides the
 * outcome: the entry under "domains" blocks with the malicious reason, the one under "clkDomains"
 * only reports with brand safety, and a URL under neither verifies. The block list lives on the
 * AHConfig singleton, which the @After method empties for the tests that run later.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

import localserver.LocalServer;

/**
 * The mediated network base's verdict on an ad's extracted JSON, through the GAM banner network and
 * its wrapper: a block-list rule that blocks wins, one that only reports marks the ad reported,
 * none leaves it verified, and a blocked ad is not checked again.
 */
@RunWith(RobolectricTestRunner.class)
public class MediatedAdNetworkTest {

    /**
     * One plain object stands in as both the banner's view and its ad object; every banner built
     * in a test shares it.
     */
    private final Object view = new Object();

    @After
    public void noBlockList() {
        // The block list is shared process-wide state, so it is emptied after each test to keep
        // these domains out of other tests.
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{}");
    }

    private GamBannerAdNetwork loadedBanner() {
        // Unit "unit-1" and the creative text "crid=cr77" are passed through as they are; the last
        // argument is null.
        MediatorExtraData data = new MediatorExtraData(AdSdk.GAM, view, AdFormat.BANNER, "unit-1", "crid=cr77", null);
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(), data, view,
                new EventBus(CoroutineScopes.INSTANCE.getLazyScope()), null, null);
        params.setAdObject(view);
        // The factory's part: the banner's JSON extractor (no JSON on load, so the check waits).
        params.setAdViewHolder(new JsonAdDataExtractor(null, AdSdk.GAM, AdFormat.BANNER, ReflectionId.Y1));
        GamBannerAdNetwork banner = new GamBannerAdNetwork(params);
        // Loading first is needed so that the later verifyAd calls judge an ad that is already
        // loaded.
        banner.onAdLoaded(view);
        return banner;
    }

    @Test
    public void creativeJsonBlocksReportsOrPassesTheAd() throws Exception {
        // ads are watched once the SDK has its store, as after init
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        // Storage and the ad database are static fields; the banners are not watched until both
        // are set.
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData("{\"b_ver\":\"1.7\",\"domains\":{\"blocked-ads.example\":{\"v\":\"1.0#2\"}},"
                + "\"clkDomains\":{\"click-trap.example\":{\"v\":\"0.1#1\"}}}");
        JSONObject clean = new JSONObject("{\"html\":\"<img src='https://clean.example/i.png'>\"}");

        GamBannerAdNetwork blocked = loadedBanner();
        // One JSON hits both rules, a link on x.blocked-ads.example, a subdomain of the blocked
        // entry, and a URL on click-trap.example, so the ad ends BLOCKED with a malicious block
        // reason and a brand-safety report reason.
        blocked.verifyAd(view, new JSONObject("{\"html\":\"<a href='https://x.blocked-ads.example/c'>go</a>\","
                + "\"urls\":[\"http://click-trap.example/l\"]}"));
        // Passing the clean JSON after the block leaves the result as it was, since a blocked ad
        // is not checked again.
        blocked.verifyAd(view, clean);
        AdResult result = blocked.getAdResult();
        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), result.blockReasons);
        assertEquals(Set.of(AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY), result.reportReasons);

        GamBannerAdNetwork reported = loadedBanner();
        // Only the report rule matches, so the ad is REPORTED and its block reasons stay empty.
        reported.verifyAd(view, new JSONObject("{\"click\":\"http://click-trap.example/l\"}"));
        assertEquals(AdStateResult.REPORTED, reported.getAdResult().getAdStateResult());
        assertTrue(reported.getAdResult().blockReasons.isEmpty());

        GamBannerAdNetwork passed = loadedBanner();
        passed.verifyAd(view, clean);
        assertEquals(AdStateResult.VERIFIED, passed.getAdResult().getAdStateResult());
    }

    @Test
    public void aReportOnlyMatchIsSentToTheServer() throws Exception {
        // No block list is stored in this test; the REPORTED verdict rests on the rules the
        // started SDK loads.
        StartedSdk.start(Robolectric.buildActivity(Activity.class).setup().get());
        GamBannerAdNetwork reported = loadedBanner();
        reported.verifyAd(view, new JSONObject("{\"click\":\"http://click-trap.example/report-only\"}"));
        assertEquals(AdStateResult.REPORTED, reported.getAdResult().getAdStateResult());
        // Up to 150 rounds of 20 ms, about 3 s, idling the main looper each round while the post
        // goes out.
        for (int i = 0; i < 150 && !reportReceived(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no report-only post reached the server", reportReceived());
    }

    /**
     * Scans every request the local server recorded, matching the report path, the URL text and
     * isBlock false, so the post of a block would not count.
     */
    private static boolean reportReceived() {
        return LocalServer.start().requests().stream().anyMatch(r -> r.path.equals("/mibefen/api/report")
                && r.body.contains("report-only") && r.body.contains("\"isBlock\":false"));
    }
}
