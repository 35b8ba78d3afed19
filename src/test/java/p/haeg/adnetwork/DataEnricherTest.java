/*
 * Runs each DataEnricher implementation on an AdParams and checks the markup it hands back. Base64
 * HTML is decoded while a plain tag is kept. VAST is unwrapped from a tns:Ad CDATA block with its
 * HTMLResource removed, and an ad without content is still answered. RedirectUrlEnricher appends a
 * click-url comment, taken from the response JSON or from the redirect value in the markup. Every
 * test goes through enrich(), which turns the callback into a blocking return.
 */
package p.haeg.adnetwork;

import android.util.Base64;

import com.mibefen.sdk.engine.AdSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The markup an ad's rules are checked against, as the enrichers hand it on. */
@RunWith(RobolectricTestRunner.class)
public class DataEnricherTest {

    /**
     * Turns the callback into a return value: the latch is released when the enricher answers, a
     * one-element array carries the result out of the lambda, and await fails the test if no
     * answer comes within 5 seconds.
     */
    private static AdParams enrich(DataEnricher enricher, AdParams params) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AdParams[] result = new AdParams[1];
        enricher.enrich(params, enriched -> {
            result[0] = enriched;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void base64MarkupIsDecodedAndPlainMarkupKept() throws Exception {
        AdParams params = new AdParams("unit", AdSdk.ADMOB);
        String html = "<html><a href=\"https://cdn.blocked-ads.example/c\">ad</a></html>";
        // NO_WRAP keeps the encoded HTML on a single line with no line breaks.
        params.setHtml(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.setTag("<script src=\"https://ads.example/t.js\"></script>");

        // DataEnrichmentAdapter answers with the same instance, its html replaced by the decoded
        // text, while the tag, which is not base64, passes through as it was.
        AdParams enriched = enrich(new DataEnrichmentAdapter(), params);

        assertSame(params, enriched);
        assertEquals(html, enriched.getHtml());
        assertEquals("<script src=\"https://ads.example/t.js\"></script>", enriched.getTag());
    }

    @Test
    public void vastInsideTnsAdIsUnwrappedAndHtmlResourcesDropped() throws Exception {
        AdParams params = new AdParams("unit", AdSdk.FYBER);
        params.setContent(new JSONObject().put("ge_vast_content",
                "<tns:Ad><![CDATA[<VAST><HTMLResource>x</HTMLResource><MediaFile>https://v.example/a.mp4</MediaFile></VAST>]]></tns:Ad>"));

        AdParams enriched = enrich(new VastContentEnricher(Dispatchers.getDefault()), params);

        // The tns:Ad wrapper and CDATA markers are stripped and the HTMLResource element is
        // removed, while the MediaFile stays.
        assertEquals("<VAST><MediaFile>https://v.example/a.mp4</MediaFile></VAST>",
                enriched.getContent().getString("ge_vast_content"));
    }

    @Test
    public void aLaterAdIsStillAnsweredWhenTheFirstGaveNoMarkup() throws Exception {
        // An ad without content leaves nothing cached; the next ad must still get its answer.
        VastContentEnricher enricher = new VastContentEnricher(Dispatchers.getDefault());
        AdParams first = new AdParams("unit", AdSdk.FYBER);
        // Params without any content come back as the same instance.
        assertSame(first, enrich(enricher, first));
        AdParams second = new AdParams("unit", AdSdk.FYBER);
        assertSame(second, enrich(enricher, second));
    }

    @Test
    public void clickUrlMarkerComesFromTheResponseAndFileUrlsMoveToTheSdkScheme() throws Exception {
        // With the flag set to true, the marker takes click_url from the response JSON instead of
        // the redirectUrl found in the markup.
        RedirectUrlEnricher enricher = new RedirectUrlEnricher(true, Dispatchers.getDefault());
        enricher.setResponseJson(new JSONObject("{\"ads\":[{\"redirectUrl\":\"\",\"click_url\":\"https://click-trap.example/c\"}]}"));
        AdParams params = new AdParams("unit", AdSdk.APPLOVIN);
        params.setHtml("<div>\"redirectUrl\":\"https://other.example/r\"<img src=\"file:///data/ad/i.png\"></div>");

        AdParams enriched = enrich(enricher, params);

        assertEquals("<div>\"redirectUrl\":\"https://other.example/r\"<img src=\"mobile-sdk-file://data/ad/i.png\"></div>"
                + " <!-- sdkclickurl:https://click-trap.example/c -->",
                enriched.getHtml());
    }

    @Test
    public void clickUrlMarkerFallsBackToTheRedirectValueInTheMarkup() throws Exception {
        // With false and no response JSON set, the marker is taken from the "redirectUrl" value
        // inside the html.
        RedirectUrlEnricher enricher = new RedirectUrlEnricher(false, Dispatchers.getDefault());
        AdParams params = new AdParams("unit", AdSdk.APPLOVIN);
        params.setHtml("<div>\"redirectUrl\":\"https://other.example/r\"</div>");

        AdParams enriched = enrich(enricher, params);

        assertEquals("<div>\"redirectUrl\":\"https://other.example/r\"</div> <!-- sdkclickurl:https://other.example/r -->",
                enriched.getHtml());
    }
}
