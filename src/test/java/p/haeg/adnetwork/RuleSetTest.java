/*
 * Exercises RuleSet against a small block list stored through AHConfig, with one entry each under
 * domains, clkDomains and bidders. It checks that URLs match by host only, that every string in a
 * creative's JSON is scanned, that the winning bidder matches by name regardless of case, and that
 * an empty list verifies everything. Each test stores its rules before building a RuleSet, and the
 * After method stores "{}" so later tests see no rules.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdBlockReason;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RuleSetTest {

    /**
     * The block list lives in the global AHConfig, so a stored list outlives the test unless it is
     * reset.
     */
    private static void blockList(String json) {
        AHConfig.INSTANCE.getBlockListConfig().storeDecodedData(json);
    }

    @After
    public void noBlockList() {
        blockList("{}");
    }

    private static void useRules() {
        // The expected results per table: domains gives BLOCK_AND_SEND with MALICIOUS, clkDomains
        // gives REPORT_AND_SEND with BRAND_SAFETY, and bidders gives BLOCK_AND_SEND with
        // PUBLISHER.
        blockList("{\"b_ver\":\"1.7\",\"domains\":{\"blocked-ads.example\":{\"v\":\"1.0#2\"}},"
                + "\"clkDomains\":{\"click-trap.example\":{\"v\":\"0.1#1\"}},"
                + "\"bidders\":{\"badbidder\":{\"v\":\"1.0#3\"}}}");
    }

    @Test
    public void urlsMatchBlockedAndClickDomainsByHost() {
        useRules();
        RuleSet rules = new RuleSet();

        // A subdomain matches, and the item's domain is the listed one rather than the full host
        // cdn.blocked-ads.example.
        BlockItem blocked = rules.evaluateUrl("https://cdn.blocked-ads.example/ad.js?x=1", null);
        assertEquals(BlockAction.BLOCK_AND_SEND, blocked.getAction());
        assertEquals(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS, blocked.getReason());
        assertEquals("blocked-ads.example", blocked.domain);

        // A scheme-relative URL still yields its host; it is passed with the "click" argument,
        // under which the click-domain entry matches.
        BlockItem click = rules.evaluateUrl("//click-trap.example/c", "click");
        assertEquals(BlockAction.REPORT_AND_SEND, click.getAction());
        assertEquals(AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY, click.getReason());

        // Only the host counts: a longer host name, or the domain in the query, does not match.
        for (String url : new String[]{"https://clean.example/a.png", "https://notblocked-ads.example/",
                "https://clean.example/?r=https://blocked-ads.example/"}) {
            // A miss gives an invalid item with action VERIFIED, not null.
            BlockItem clean = rules.evaluateUrl(url, null);
            assertFalse(url, clean.isValid());
            assertEquals(url, BlockAction.VERIFIED, clean.getAction());
        }
    }

    @Test
    public void jsonValuesAreMatchedAnywhereInTheCreative() throws Exception {
        useRules();
        RuleSet rules = new RuleSet();
        // The blocked link sits inside HTML within a string value, and the click URL sits inside a
        // nested array; the image host and the number under id match nothing.
        JSONObject ad = new JSONObject("{\"html\":\"<a href=\\\"https://x.blocked-ads.example/c\\\"><img src='https://clean.example/i.png'></a>\","
                + "\"meta\":{\"urls\":[\"http://click-trap.example/l\"],\"id\":7}}");

        List<AdBlockReason> reasons = new ArrayList<>();
        for (BlockItem item : rules.extractBlockItems(ad)) reasons.add(item.getReason());
        // The expected list fixes the order: the html hit comes before the meta.urls hit.
        assertEquals(List.of(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS, AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY), reasons);

        assertTrue(rules.evaluate(new JSONObject("{\"html\":\"<img src='https://clean.example/i.png'>\"}")).isEmpty());
        // extractBlockItem scans a bare markup string rather than JSON.
        assertEquals(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS,
                rules.extractBlockItem("<script src=\"https://blocked-ads.example/t.js\"></script>").getReason());
    }

    @Test
    public void winningBidderIsMatchedByName() {
        useRules();
        RuleSet rules = new RuleSet();
        // "BadBidder" matches the "badbidder" entry despite case, and the last argument, "cr-9",
        // is expected to come back as campaignId.
        BlockItem bidder = rules.findRule(new HeaderBiddingProperties("BadBidder", null, 1.5, "USD", "cr-9"));
        assertEquals(BlockAction.BLOCK_AND_SEND, bidder.getAction());
        assertEquals(AdBlockReason.BLOCKLIST_TYPE_PUBLISHER, bidder.getReason());
        assertEquals("cr-9", bidder.campaignId);
        assertFalse(rules.evaluate(new HeaderBiddingProperties("GoodBidder", "vendor", 1.5, "USD", null)).isValid());
    }

    @Test
    public void withoutRulesEverythingIsVerified() {
        blockList("{}"); // a test that started the SDK may have left the server's block list loaded
        RuleSet rules = new RuleSet();
        // With the list emptied, even a listed host no longer matches.
        assertFalse(rules.findRuleForKey("https://blocked-ads.example/ad.js").isValid());
        assertTrue(rules.evaluate(new JSONObject()).isEmpty());
        // Null input of either type gives an empty result or an invalid item rather than an
        // exception.
        assertTrue(rules.evaluate((JSONObject) null).isEmpty());
        assertFalse(rules.evaluate((HeaderBiddingProperties) null).isValid());
    }
}
