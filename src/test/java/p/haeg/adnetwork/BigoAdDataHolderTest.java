/*
 * Builds a BigoAdDataHolder for a chosen ad format over a fake Bigo ad whose markup sits in plain
 * fields, then checks which markup the holder picks and how it labels it. The parser config gives
 * a "v_data" section and a "data" section, keyed to the VAST and HTML prefixes. The test expects
 * VAST to win for a full-screen format, HTML to be used when VAST is null, and a banner to read
 * only HTML even when VAST is present.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import sg.bigo.ads.api.Ad;

/**
 * The Bigo markup the factory picks its adapter by: a full-screen ad's VAST wins over its HTML, HTML
 * is the fallback, and a banner only ever reads HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class BigoAdDataHolderTest {

    /** A Bigo ad as the SDK holds it: its markup in fields. */
    static class MarkupAd extends Ad {
        /**
         * The holder reads the markup from these two fields; passing null for one leaves that
         * section empty, which the second interstitial case relies on.
         */
        final String vast;
        final String html;

        MarkupAd(String vast, String html) {
            // The id handed to Ad's constructor is what getExtractorName returns in the first
            // case.
            super("crid-7");
            this.vast = vast;
            this.html = html;
        }
    }

    private static final String VAST = "<VAST version=\"3.0\"><Ad/></VAST>";
    private static final String HTML = "<html><body>ad</body></html>";

    private BigoAdDataHolder load(AdFormat format, Ad ad) throws Exception {
        JSONObject sections = new JSONObject()
                .put("v_data", new JSONObject().put("key", "<VAST").put("md", 1))
                .put("data", new JSONObject().put("key", "<html").put("md", 1));
        // The same string is used as the config's root key and as the parser's name, and it is
        // chosen from the format.
        String name = format == AdFormat.BANNER ? "banner" : "interstitial";
        BigoAdDataHolder holder = new BigoAdDataHolder(format,
                new AdNetworkConfigParser(new JSONObject().put(name, sections), name),
                new BigoRefIdParams(ReflectionId.UNCACHEABLE, ReflectionId.UNCACHEABLE));
        holder.setAdView(new WeakReference<>(ad));
        return holder;
    }

    @Test
    public void vastFirstThenHtml_bannerHtmlOnly() throws Exception {
        BigoAdDataHolder interstitial = load(AdFormat.INTERSTITIAL, new MarkupAd(VAST, HTML));
        // When VAST is present on an interstitial, the holder reports type VAST and platform
        // VIDEO, returns the VAST string from getAdId, and leaves getAdSlot null.
        assertEquals(AdDataType.VAST, interstitial.getRefType());
        assertEquals(CreativeType3.VIDEO, interstitial.getPlatform());
        assertEquals(VAST, interstitial.getAdId());
        assertNull(interstitial.getAdSlot());
        assertEquals("crid-7", interstitial.getExtractorName());

        // With VAST null, the HTML lands in getAdSlot and the type falls back to MRAID.
        BigoAdDataHolder htmlOnly = load(AdFormat.INTERSTITIAL, new MarkupAd(null, HTML));
        assertEquals(AdDataType.MRAID, htmlOnly.getRefType());
        assertEquals(HTML, htmlOnly.getAdSlot());

        // A banner given both markups still reports MRAID and HTML with no ad id, so its VAST is
        // never read.
        BigoAdDataHolder banner = load(AdFormat.BANNER, new MarkupAd(VAST, HTML));
        assertEquals(AdDataType.MRAID, banner.getRefType());
        assertEquals(CreativeType3.HTML, banner.getPlatform());
        assertNull(banner.getAdId());
    }
}
