/*
 * Exercises YandexBannerAdData and PangleAdDataProvider directly, with hand-built configs and ad
 * JSON and no session or factory. The Yandex tests feed parseNativeJson the JSON from yandexNative
 * and check the flattened fields and the isHtml flag. The flag and getData carry state from one
 * call to the next on the same instance. The Pangle test sets a weakly referenced ServedPangleAd
 * as the ad view, then reads the extractor name, the data with its target_url, and the metadata
 * source.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

/**
 * The creative data that the Yandex banner and Pangle full-screen adapters hand to verification:
 * Yandex's native JSON flattened, or its HTML taken once the media carries the configured key
 * (plain or Base64); Pangle's ad string read from the ad object, with its creative id and the
 * store link as the target URL.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDExtractorsTest {

    /** A Pangle ad object as the SDK keeps it: the ad's JSON in a field. */
    static class ServedPangleAd {
        /**
         * The ad JSON sits in this field, one level below the object, matching md 1 in the Pangle
         * test's config.
         */
        final String meta;

        ServedPangleAd(String meta) {
            this.meta = meta;
        }
    }

    /**
     * Builds native.ads[0] with media, title and body assets and a link.url; only the media value
     * changes from case to case.
     */
    private static JSONObject yandexNative(JSONObject media) throws Exception {
        JSONArray assets = new JSONArray()
                .put(new JSONObject().put("name", "media").put("value", media))
                .put(new JSONObject().put("name", "title").put("value", "Chess"))
                .put(new JSONObject().put("name", "body").put("value", "Play now"));
        return new JSONObject().put("native", new JSONObject().put("ads", new JSONArray().put(
                new JSONObject().put("assets", assets).put("link", new JSONObject().put("url", "https://land.example/p")))));
    }

    @Test
    public void yandexBannerNativeJsonIsFlattenedAndKeyedHtmlMakesItHtml() throws Exception {
        BannerAdResponse config = new BannerAdResponse(new JSONObject().put("banner",
                new JSONObject().put("data", new JSONObject().put("key", "mraid.js"))));
        YandexBannerAdData adData = new YandexBannerAdData(config);
        // The image asset's url becomes the flat image value, body becomes description and
        // link.url becomes landing_page; the w and h values are not asserted.
        JSONObject flat = adData.parseNativeJson(yandexNative(new JSONObject().put("image",
                new JSONObject().put("url", "https://img.example/a.png").put("w", 320).put("h", 50))).toString());
        assertEquals("https://img.example/a.png", flat.getString("image"));
        assertEquals("Chess", flat.getString("title"));
        assertEquals("Play now", flat.getString("description"));
        assertEquals("https://land.example/p", flat.getString("landing_page"));
        assertFalse(adData.isHtml());

        // HTML without the key is not the creative; with it (here Base64) it is
        adData.parseNativeJson(yandexNative(new JSONObject().put("media", new JSONObject().put("html", "<p>x</p>"))).toString());
        assertFalse(adData.isHtml());
        String html = "<script src='mraid.js'></script>";
        // NO_WRAP keeps the encoding on one line. The decoded text contains the key, so isHtml
        // becomes true and getData returns the decoded HTML, not the Base64 text.
        String encoded = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSONObject result = adData.parseNativeJson(yandexNative(new JSONObject().put("media", new JSONObject().put("html", encoded))).toString());
        assertTrue(adData.isHtml());
        assertEquals(html, adData.getData());
        // Once the creative is HTML, the flattened result is expected to carry no landing_page.
        assertFalse(result.has("landing_page"));
    }

    @Test
    public void yandexBannerHtmlNeitherKeyedNorBase64IsNotTheCreative() throws Exception {
        BannerAdResponse config = new BannerAdResponse(new JSONObject().put("banner",
                new JSONObject().put("data", new JSONObject().put("key", "mraid.js"))));
        YandexBannerAdData adData = new YandexBannerAdData(config);
        // This media HTML is neither Base64 nor contains the key, yet the other assets are still
        // flattened.
        JSONObject flat = adData.parseNativeJson(yandexNative(new JSONObject().put("media", new JSONObject().put("html", "<p>Hi</p>"))).toString());
        assertFalse(adData.isHtml());
        assertEquals("Chess", flat.getString("title"));
    }

    @Test
    public void pangleFullScreenDataGivesCreativeIdAndStoreLinkAsTarget() throws Exception {
        InterstitialConfig4 config = new InterstitialConfig4(new JSONObject().put("interstitial", new JSONObject()
                .put("data", new JSONObject().put("key", "creatives").put("md", 1))
                .put("crid", new JSONObject().put("key", "cid"))));
        // The second provider below passes ReflectionId.UNCACHEABLE for both ids with the REWARDED
        // format and still reads the same field. The metadata source asserted after each provider
        // follows its format.
        PangleAdDataProvider provider = new PangleAdDataProvider(config, ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                ReflectionId.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA, AdFormat.INTERSTITIAL);
        String meta = "{\"creatives\":[{\"session_params\":{\"parent_aid\":\"7001\"},\"cid\":\"c-1\","
                + "\"app\":{\"download_url\":\"https://store.example/app\"}}]}";
        provider.setAdView(new WeakReference<>(new ServedPangleAd(meta)));
        // The extractor name is expected to come from session_params.parent_aid, 7001, and not
        // from the cid c-1 that the crid config names.
        assertEquals("7001", provider.getExtractorName());
        JSONObject creative = provider.getData().getJSONArray("creatives").getJSONObject(0);
        // The creative has no target_url of its own, so app.download_url is expected to be copied
        // in as its target.
        assertEquals("https://store.example/app", creative.getString("target_url"));
        assertEquals(NativeAdType.INTERSTITIAL_AD_JSON, provider.getMetaDataSource());

        // the creative's own target URL stays
        PangleAdDataProvider second = new PangleAdDataProvider(config, ReflectionId.UNCACHEABLE,
                ReflectionId.UNCACHEABLE, AdFormat.REWARDED);
        // Inserts a target_url just before cid in the same JSON; that value is expected to win
        // over download_url.
        second.setAdView(new WeakReference<>(new ServedPangleAd(meta.replace("\"cid\"", "\"target_url\":\"https://t.example\",\"cid\""))));
        assertEquals("https://t.example", second.getData().getJSONArray("creatives").getJSONObject(0).getString("target_url"));
        assertEquals(NativeAdType.REWARDED_AD_JSON, second.getMetaDataSource());
    }
}
