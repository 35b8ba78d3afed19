/*
 * Runs single network adapters over hand-built objects shaped like what each network SDK holds.
 * Each test hands the object to an extractor or resolver, mostly through setAdView with a weak
 * reference. It then asserts what the verdict rules read: creative id, markup kind, ad JSON,
 * reward, or stored stats. Some tests change shared singletons (the default AdapterManager's
 * table, SharedPrefs, AdDatabaseHelper), and the PreBid test removes its AdMob entry once its
 * assertions pass.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import android.app.Activity;
import android.os.Looper;

import com.adsbynimbus.openrtb.response.BidResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.adsbynimbus.request.NimbusResponse;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.vungle.ads.BannerAd;
import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;
import com.my.target.ads.InterstitialAd;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.rewarded.RewardedAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Network adapters, part 2: per family, a stand-in ad of one network through the adapter code that is in the build,
 * up to the data the verdict rules read (the handlers and router sessions that would carry it on are still pending).
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersPart2Test {

    /** The publisher's bidding objects: one Nimbus response per ad unit. */
    private static InAppBidding nimbus(String unit, NimbusResponse response) {
        // Only Nimbus lookups answer, and only for the one ad unit, so the adapter can reach a bid
        // through no other path.
        return new InAppBidding() {
            public Object getPrebidObject(AdFormat f, String u) { return null; }
            public Object getAmazonObject(AdFormat f, String u) { return null; }
            public Object getNimbusObject(AdFormat f, String u) { return unit.equals(u) ? response : null; }
        };
    }

    /**
     * Builds a Nimbus adapter whose single bid carries a CPM of 250 and the given markup; only the
     * markup differs between callers.
     */
    private static NimbusBidAdapter bid(String markup) {
        InAppBidding bidding = nimbus("gam-banner", new NimbusResponse(
                new BidResponse("static", "auction-1", 250, "nimbus-net", "abc<crid>42", markup)));
        // The mediator's ad unit "gam-banner" equals the bidding's unit, so the Nimbus lookup
        // finds the response.
        AdNetworkParams params = new AdNetworkParams(null,
                new MediatorExtraData(AdSdk.GAM, new Object(), AdFormat.BANNER, "gam-banner"),
                null, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, bidding);
        NimbusBidAdapter adapter = new NimbusBidAdapter(params);
        // The view handed over is the bidding object itself.
        adapter.setAdView(new WeakReference<>(bidding));
        return adapter;
    }

    @Test
    public void bannerNimbusBidIsReadFromInAppBiddingAndSplitByMarkup() {
        // Plain HTML markup is not VAST, so it comes back unchanged as MRAID markup with the HTML
        // creative type.
        NimbusBidAdapter mraid = bid("<div>creative</div>");
        assertFalse(mraid.isVast());
        assertEquals("<div>creative</div>", mraid.getMraidMarkup());
        assertEquals("<crid>42", mraid.getCreativeId());
        assertEquals(CreativeType3.HTML, mraid.getCreativeType());
        HeaderBiddingProperties props = mraid.getAdViewData();
        assertEquals("nimbus-net", props.getBiddingName());
        // The integer 250 is read back as the double 250.0, compared with zero tolerance.
        assertEquals(250.0, props.getCpm(), 0.0);

        // Markup that is an XML VAST document flips isVast to true, and no MRAID markup is given.
        NimbusBidAdapter vast = bid("<?xml version=\"1.0\"?><VAST/>");
        assertTrue(vast.isVast());
        assertNull(vast.getMraidMarkup());
    }

    /** A Vungle banner as the SDK holds it: the internal ad object with the served payload beside the public one. */
    static class ServedBannerAd extends BannerAd {
        /**
         * The reader finds the served payload through this internal object kept on the ad, not
         * through the public banner API.
         */
        final AdInternal internal;

        ServedBannerAd(AdPayload payload) {
            // This id string comes back as the extractor name, asserted below.
            super("vungle-creative-3", null);
            internal = new AdInternal(payload);
        }
    }

    @Test
    public void bannerVungleMraidHtmlIsUnpackedFromTheCompressedPayload() throws Exception {
        String html = "<html><script src=\"mraid.js\"></script>ad</html>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream in the try block writes its trailer. Reading the bytes before
        // the close would give incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(html.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> mraid = new HashMap<>();
        // The compress flag tells the reader to Base64-decode and then gunzip EC_HTML, which must
        // give back the exact HTML.
        mraid.put("EC_HTML_COMPRESS", "true");
        mraid.put("EC_HTML", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        // The ad unit id "unit-9" becomes the creative id.
        AdPayload payload = new AdPayload(new AdPayload.AdUnit("unit-9", null, Collections.emptyMap(),
                new AdPayload.TemplateSettings(Collections.emptyMap(), Collections.emptyMap())), mraid);
        VungleAdData data = new VungleAdData(AdFormat.BANNER);
        data.setAdView(new WeakReference<>(new ServedBannerAd(payload)));
        assertEquals(html, data.getAdSlot());
        // HTML in the MRAID map makes the reference type MRAID.
        assertEquals(AdDataType.MRAID, data.getRefType());
        assertEquals("vungle-creative-3", data.getExtractorName());
        assertEquals("unit-9", data.getCreativeId());
    }

    @Test
    public void bannerVungleVideoKeepsItsJsonAsTheMetaDataSource() throws Exception {
        // With an empty MRAID map and only a video URL in the template settings, the data is a
        // JSON object instead of HTML.
        AdPayload payload = new AdPayload(new AdPayload.AdUnit("unit-9", null, Collections.emptyMap(),
                new AdPayload.TemplateSettings(Collections.singletonMap("ORIGINAL_VIDEO_URL", "https://v.example/a.mp4"),
                        Collections.emptyMap())), Collections.emptyMap());
        VungleAdData data = new VungleAdData(AdFormat.BANNER);
        data.setAdView(new WeakReference<>(new ServedBannerAd(payload)));
        assertEquals(AdDataType.JSON, data.getRefType());
        assertEquals(NativeAdType.NATIVE_AD, data.getMetaDataSource());
        // The template setting ORIGINAL_VIDEO_URL is exposed under the JSON key videoUrl.
        assertEquals("https://v.example/a.mp4", data.getData().getString("videoUrl"));
    }

    /** A Yandex rewarded ad as the SDK holds it: the server's answer as a string inside the ad object. */
    static class ServedRewardedAd extends RewardedAd {
        /**
         * The handler reads the server answer from this string field inside the ad.
         */
        final String response;

        ServedRewardedAd(String response) {
            super(new AdInfo("yandex-rewarded"));
            this.response = response;
        }
    }

    /**
     * Builds a handler over a response of the form native.ads[0] = {id, assets:[node]}. The
     * config's data section names "ads", "native" and "assets", matching that layout. The in_data
     * section names "vast", "video:media" and "name:value", matching an asset named video whose
     * value.media holds the vast string.
     */
    private static YandexRewardedHandler yandex(JSONObject node) throws Exception {
        JSONObject response = new JSONObject().put("native", new JSONObject().put("ads",
                new JSONArray().put(new JSONObject().put("id", "ad-7").put("assets", new JSONArray().put(node)))));
        JSONObject config = new JSONObject().put("rewarded", new JSONObject()
                .put("data", new JSONObject().put("key", "ads").put("md", 2).put("reg", "native").put("ml", 0)
                        .put("rawCidRawData", "assets"))
                .put("in_data", new JSONObject().put("key", "vast").put("reg", "video:media")
                        .put("rawCidRawData", "name:value")));
        YandexRewardedHandler handler = new YandexRewardedHandler(new RewardedAdConfig2(config));
        // The response is passed as its string form, as the ad holds it, so the handler must parse
        // it.
        handler.setAdView(new WeakReference<>(new ServedRewardedAd(response.toString())));
        return handler;
    }

    @Test
    public void rewardedYandexVastIsDecodedFromTheAdElseTheJsonIsKept() throws Exception {
        // The VAST XML is Base64-encoded without line wraps and placed at value.media.vast of an
        // asset named video. The handler must decode it back to the same string.
        String vast = "<VAST version=\"3.0\"><Ad id=\"ad-7\"/></VAST>";
        String encoded = Base64.encodeToString(vast.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        YandexRewardedHandler handler = yandex(new JSONObject().put("name", "video")
                .put("value", new JSONObject().put("media", new JSONObject().put("vast", encoded))));
        assertEquals(vast, handler.getData());
        // The extractor name is the id of the ad entry, "ad-7".
        assertEquals("ad-7", handler.getExtractorName());
        assertEquals(NativeAdType.REWARDED_AD_VAST, handler.getMetaDataSource());

        // An asset named image has no VAST, so the handler keeps the JSON and reports the JSON
        // source.
        YandexRewardedHandler json = yandex(new JSONObject().put("name", "image"));
        assertTrue(json.isJson());
        assertEquals(NativeAdType.REWARDED_AD_JSON, json.getMetaDataSource());
        assertTrue(json.getData() instanceof JSONObject);
    }

    @Test
    public void rewardedYandexVastInALaterAdEntryIsStillDecoded() throws Exception {
        // Here the video asset is the second entry, after an image asset, so the handler must
        // search past the first entry.
        String vast = "<VAST version=\"3.0\"><Ad id=\"ad-8\"/></VAST>";
        String encoded = Base64.encodeToString(vast.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSONArray assets = new JSONArray().put(new JSONObject().put("name", "image")).put(new JSONObject().put("name", "video")
                .put("value", new JSONObject().put("media", new JSONObject().put("vast", encoded))));
        JSONObject response = new JSONObject().put("native", new JSONObject().put("ads",
                new JSONArray().put(new JSONObject().put("id", "ad-8").put("assets", assets))));
        JSONObject config = new JSONObject().put("rewarded", new JSONObject()
                .put("data", new JSONObject().put("key", "ads").put("md", 2).put("reg", "native").put("ml", 0)
                        .put("rawCidRawData", "assets"))
                .put("in_data", new JSONObject().put("key", "vast").put("reg", "video:media")
                        .put("rawCidRawData", "name:value")));
        YandexRewardedHandler handler = new YandexRewardedHandler(new RewardedAdConfig2(config));
        handler.setAdView(new WeakReference<>(new ServedRewardedAd(response.toString())));
        assertEquals(vast, handler.getData());
        assertEquals(NativeAdType.REWARDED_AD_VAST, handler.getMetaDataSource());
    }

    /** A MAX rewarded ad as the SDK holds it: the network adapter that carries the reward. */
    static class NetworkAdapter extends MediationAdapterBase {
        /**
         * The interceptor is expected to take this reward, labelled coins with amount 5, from the
         * ad's adapter.
         */
        final MaxReward reward = new MaxReward() {
            public String getLabel() { return "coins"; }
            public int getAmount() { return 5; }
        };

        NetworkAdapter() { super(null); }
        public String getAdapterVersion() { return "1"; }
        public String getSdkVersion() { return "1"; }
        public void initialize(MaxAdapterInitializationParameters p, Activity a, MaxAdapter.OnCompletionListener l) { }
        public void onDestroy() { }
    }

    static class ServedMaxAd extends MaxAd {
        final NetworkAdapter adapter = new NetworkAdapter();

        ServedMaxAd() { super("max-rewarded"); }
    }

    @Test
    public void rewardedMaxRewardStillReachesTheAppWhenTheAdIsForceClosed() throws Exception {
        ServedMaxAd ad = new ServedMaxAd();
        // A one-element array lets the anonymous listener store the reward from inside its method.
        MaxReward[] given = {null};
        MaxRewardedAdListener app = new MaxRewardedAdListener() {
            public void onUserRewarded(MaxAd a, MaxReward r) { given[0] = r; }
            public void onAdLoaded(MaxAd a) { }
            public void onAdLoadFailed(String u, MaxError e) { }
            public void onAdDisplayed(MaxAd a) { }
            public void onAdClicked(MaxAd a) { }
            public void onAdHidden(MaxAd a) { }
            public void onAdDisplayFailed(MaxAd a, MaxError e) { }
        };
        EventBus bus = new EventBus(CoroutineScopes.INSTANCE.getScope());
        AdLoaderFactory config = new AdLoaderFactory(new JSONObject().put("rewarded",
                new JSONObject().put("ric", new JSONObject().put("pre_ri_md", 1).put("ri_md", 1))));
        // The interceptor is given weak references to the ad and the app listener. The locals ad
        // and app keep both reachable until the assertions end.
        MediationRewardInterceptor interceptor = MediationRewardInterceptor.Companion.create(
                new MediationRewardInterceptorParams<>(new WeakReference<>(ad), bus, CoroutineScopes.INSTANCE.getScope(),
                        config, new WeakReference<>(app)));
        assertEquals(ad.adapter.reward, interceptor.getRewardItem());

        // The pre-force-close event makes the interceptor hand the reward to the app's listener
        // itself.
        bus.post(AdLifecycleEvent.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, null);
        // Waits up to 100 rounds of 20 ms, about 2 seconds, idling the main looper each round so
        // any callback posted there runs.
        for (int i = 0; i < 100 && given[0] == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ad.adapter.reward, given[0]);
        assertTrue(interceptor.isRewardCallbackCalled());
    }

    /** A LevelPlay interstitial whose impression data sits inside the mediation objects. */
    static class LevelPlayAd {
        /**
         * The impression data is the second element, after an unrelated object, so the resolver
         * must scan past elements that do not match.
         */
        final Object[] smashes;

        LevelPlayAd(ImpressionData data) {
            smashes = new Object[]{new Object(), data};
        }
    }

    @Test
    public void interstitialLevelPlayBiddingInstanceNeedsIdAndBiddingName() {
        // A matching instance id together with the "Bidding-IS" name counts as bidding. A
        // different id (inst-8) or a Waterfall name does not.
        LevelPlayAd ad = new LevelPlayAd(new ImpressionData("ironSource", "inst-7", "Bidding-IS", "auc", "BID", 0.5));
        assertTrue(LevelPlayAdResolver.INSTANCE.isBiddingInstance(ad, "inst-7"));
        assertFalse(LevelPlayAdResolver.INSTANCE.isBiddingInstance(ad, "inst-8"));
        LevelPlayAd waterfall = new LevelPlayAd(new ImpressionData("ironSource", "inst-7", "Waterfall", "auc", "BID", 0.5));
        assertFalse(LevelPlayAdResolver.INSTANCE.isBiddingInstance(waterfall, "inst-7"));
    }

    @Test
    public void interstitialLevelPlayMissedAdStatsAreKeptOneRowPerFormat() {
        // Clearing both singletons before getInstance gives this test a newly built store.
        SharedPrefs.instance = null;
        AdDatabaseHelper.instance = null;
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        LevelPlayMissedAdData stats = new LevelPlayMissedAdData();
        stats.setTotalLoadedAdCounter(3);
        stats.setMissedAdCounter(1);
        stats.setMissedAdInstanceNameList(new java.util.ArrayList<>(Arrays.asList("inst[a] | Ad[x]")));
        // The same stats object is saved twice. The second save, with four ads, a second missed
        // instance and synced data, must replace the first rather than add a row.
        LevelPlayMissedAdStore.INSTANCE.saveMissedAd(stats);
        stats.setTotalLoadedAdCounter(4);
        stats.getMissedAdInstanceNameList().add("inst[b] | Ad[y]");
        stats.setLastSyncedData("TotalAds[4]");
        LevelPlayMissedAdStore.INSTANCE.saveMissedAd(stats);

        // The saved stats load back equal to the object in memory under INTERSTITIAL, while
        // REWARDED has no row.
        assertEquals(stats, LevelPlayMissedAdStore.INSTANCE.loadMissedAd(AdFormat.INTERSTITIAL));
        assertNull(LevelPlayMissedAdStore.INSTANCE.loadMissedAd(AdFormat.REWARDED));
    }

    /** A myTarget interstitial as the SDK holds it: its engine keeps the served banner. */
    static class MyTargetBanner {
        final String type = "native";
        final String id = "mt-41";
        final String trackingLink = "https://chess.example/install";
        final String title = "Chess Pro";
        final ImageData icon = new ImageData("http://127.0.0.1/icon.png");
    }

    static class ServedInterstitial extends InterstitialAd {
        /**
         * The banner sits at ad, then the engine array, then an anonymous object, then the
         * currentBanner field. The config below names that last field.
         */
        final Object[] engine = {new Object() { final MyTargetBanner currentBanner = new MyTargetBanner(); }};

        ServedInterstitial() { super("mytarget"); }
    }

    @Test
    public void interstitialMyTargetBannerFieldsBecomeTheAdJson() throws Exception {
        // The config's data key currentBanner, with md 3, is how the extractor locates the banner
        // inside the ad.
        InterstitialConfig6 config = new InterstitialConfig6(new JSONObject().put("interstitial",
                new JSONObject().put("data", new JSONObject().put("key", "currentBanner").put("md", 3))));
        MyTargetMetaDataExtractor extractor = new MyTargetMetaDataExtractor(AdFormat.INTERSTITIAL, config);
        extractor.setAdView(new WeakReference<>(new ServedInterstitial()));
        // The banner's id becomes the extractor name, and its fields are turned into the ad JSON.
        assertEquals("mt-41", extractor.getExtractorName());
        assertEquals(NativeAdType.INTERSTITIAL_AD_JSON, extractor.getMetaDataSource());
        JSONObject json = extractor.getData();
        // The banner's trackingLink is written under landing_page, and the icon image's URL under
        // icon.
        assertEquals("https://chess.example/install", json.getString("landing_page"));
        assertEquals("http://127.0.0.1/icon.png", json.getString("icon"));
    }

    @Test
    public void nativeMyTargetAdBecomesTheJsonTheRulesRead() throws Exception {
        // The banner has a title, an action text, a true flag read back as has_video, an icon with
        // a URL and an image with an empty URL.
        NativeAd ad = new NativeAd("mytarget", new NativeAd.Banner("Chess Pro", "Play now", "Games", "chess.example",
                "Install", true, new ImageData("http://127.0.0.1/icon.png"), new ImageData("")));
        JSONObject json = new MyTargetNativeExtractor().extractAdViewData(ad);
        assertEquals("Chess Pro", json.getString("title"));
        assertEquals("Install", json.getString("action_text"));
        assertTrue(json.getBoolean("has_video"));
        assertEquals("http://127.0.0.1/icon.png", json.getString("icon"));
        // The image with an empty URL adds no image key.
        assertFalse(json.has("image"));
        // An object that is not a myTarget native ad gives an empty JSON object rather than
        // failing.
        assertEquals(0, new MyTargetNativeExtractor().extractAdViewData(new Object()).length());
    }

    /** A mediated ad as AdMob hands it on: the Prebid adapter's extras and the bid request that won. */
    static class PrebidMediatedAd {
        /**
         * The resolver reads the impression id that the PreBid adapter puts in these extras to
         * choose among the winning response's bids.
         */
        final android.os.Bundle extras = new android.os.Bundle();
        final org.prebid.mobile.rendering.networking.BaseNetworkTask task;
        PrebidMediatedAd(String response) { task = new org.prebid.mobile.rendering.networking.BaseNetworkTask(response); }
    }

    @Test
    public void interstitialPrebidBidIsTheOneWhoseImpressionTheAdapterExtraNames() throws Exception {
        JSONObject depth = new JSONObject().put("md", 2);
        // This puts an AdMob interstitial adapter with PreBid depths (p_uuid and p_data, md 2)
        // into the default manager, for the resolver to look up. The entry is removed at the end
        // of the test.
        AdapterManager.getDefaultInstance().adObjects.put(AdSdk.ADMOB, new HashMap<>(Collections.singletonMap(AdFormat.INTERSTITIAL,
                new AdMobInterstitialAdapter(new JSONObject().put("interstitial", new JSONObject().put("prebid",
                        new JSONObject().put("p_uuid", depth).put("p_data", depth)))))));
        // There are two bids, imp-1 with HTML and imp-2 with VAST. The extra names imp-2, so
        // creative c2 and VAST are expected.
        PrebidMediatedAd ad = new PrebidMediatedAd("{\"seatbid\":[{\"bid\":["
                + "{\"impid\":\"imp-1\",\"crid\":\"c1\",\"adm\":\"<div>one</div>\"},"
                + "{\"impid\":\"imp-2\",\"crid\":\"c2\",\"adm\":\"<?xml version='1.0'?><VAST/>\"}]}]}");
        ad.extras.putString("PrebidInterstitialAdapterExtraId", "imp-2");
        PrebidAdViewExtraResolver resolver = new PrebidAdViewExtraResolver(new AdNetworkParams(null,
                new MediatorExtraData(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, "unit"),
                null, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null));
        resolver.setAdView(new WeakReference<>(ad));
        assertEquals("c2", resolver.getCreativeId());
        assertTrue(resolver.isVast());
        // Once the ad view is cleared, the response type falls back to UNKNOWN.
        resolver.clearAdView();
        assertEquals(AdDataType.UNKNOWN, resolver.getResponseType());
        AdapterManager.getDefaultInstance().adObjects.remove(AdSdk.ADMOB);
    }
}
