/*
 * Stand-in for the ad-quality SDK's config and telemetry servers (com.mibefen.sdk), under /mibefen on the LocalServer.
 * Not the vendor's servers. Each answer is built from its request:
 * - GET /mibefen/cdn/<account>/config.json: the account's block list, or 403 when the account is not active (unknown
 *   or empty), which stops the SDK as it does for an inactive account or one over its quota;
 * - GET /mibefen/api/sdk_config/android: the SDK config, URL-encoded under "json" as the SDK decodes it;
 * - GET /mibefen/api/abt/android: the A/B testing config; GET /mibefen/wrapper.js: the wrapper script with its #{cfg};
 * - POST /mibefen/api/v1/sdkuan, sdkltv, sdkabnormal (the features' uploads): answered with the count of events,
 *   sessions and ads the body carries, 400 when the body has none;
 * - POST /mibefen/api/v1/... (PIMP and the others): taken and answered with what was received;
 * - POST /mibefen/api/init (a watched ad's impression): answered with the network, ad unit and creative it names;
 * - POST /mibefen/api/report (an ad's report, such as a video that started unmuted): answered with the ad's creative
 *   and the report's kind, 400 when the body names no ad network; an SDK event (its errorCode set) with its code.
 * The block list switches the click threshold (cti/ctr) and time limits (tli/tlr) on for every network: a fullscreen
 * ad closes after 2 clicks, an interstitial at 30 s (a Unity or GAM one at 1 s, with a 1 s minimum; AppLovin's at
 * 2 s) and a rewarded ad at 60 s, except a GAM interstitial earning 10 USD or more (hcpmi), which is kept open and
 * reported; LTV is on and a session ends after 1 s in the background. The SDK config tells where a Moloco interstitial
 * keeps its video player (one level into the ad's activity).
 * It also says where a myTarget rewarded ad keeps its served banner (currentBanner, up to three levels in).
 * An AdMob banner's ad data is the JSON with "html" found one level into the banner's view.
 */
package localserver;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class MibeFenRoutes {

    /** Accounts the server knows as active; a host or test adds its own. */
    public static final Set<String> activeAccounts = ConcurrentHashMap.newKeySet();

    /** The network versions this SDK version supports (sdk_ver) per adapter version (ad_ver). */
    static final String VERSIONS = "[{\"ad_ver\":\"22.0.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"24.0.0\",\"sdk_ver\":\"2.31.0\"}]";

    /**
     * The other networks with an adapter in the build: the key the SDK reads, the stand-in SDK's version (inside the
     * served range) and the class name of the network's MAX mediation adapter.
     */
    public static final String[][] NETWORKS = {{"inmobi", "10.7.7", "InMobi"}, {"vungle", "7.4.1", "Vungle"},
            {"yandex", "7.5.0", "Yandex"}, {"unity", "4.12.2", "UnityAds"}, {"chartboost", "9.7.0", "Chartboost"},
            {"moloco", "3.1.0", "Moloco"}, {"fyber", "8.3.1", "Inneractive"}, {"bid_machine", "3.0.1", "BidMachine"},
            {"bigo_ads", "4.9.1", "BigoAds"}, {"mintegral", "16.8.61", "Mintegral"}, {"pangle", "6.2.0.5", "ByteDance"},
            {"facebook", "6.18.0", "Facebook"}, {"ironsource", "8.4.0", "IronSource"}, {"adcolony", "4.8.0", "AdColony"},
            {"mytarget", "5.22.1", "MyTarget"}, {"prebid", "2.2.3", "PrebidMax"}, {"amazon", "9.10.0", "AmazonAdMarketplace"},
            {"nimbus", "2.26.1", "Nimbus"}, {"open_wrap_dfp", "4.2.0", "PubMatic"}};

    private MibeFenRoutes() {
    }

    /** Each network's entry, as ",key:value", with the value built from the network's row. */
    private static String perNetwork(Function<String[], String> value) {
        StringBuilder entries = new StringBuilder();
        for (String[] network : NETWORKS) {
            entries.append(",\"").append(network[0]).append("\":").append(value.apply(network));
        }
        return entries.toString();
    }

    static void install(LocalServer server) {
        server.route("/mibefen/cdn/", request -> {
            String account = request.path.substring("/mibefen/cdn/".length()).replace("/config.json", "");
            if (!activeAccounts.contains(account)) {
                return LocalServer.Response.json(403, "{\"error\":\"account " + account + " is not active\"}");
            }
            String host = request.header("Host");
            return LocalServer.Response.json(200, "{\"b_ver\":\"1." + Math.abs(account.hashCode() % 100) + "\""
                    + ",\"apiUrl\":\"//" + host + "/mibefen/api/\",\"bdTs\":\"" + System.currentTimeMillis() + "\""
                    + ",\"accountType\":\"" + account + "\""
                    + ",\"domains\":{\"blocked-ads.example\":{\"v\":\"1.0#2\"}},\"clkDomains\":{\"click-trap.example\":{\"v\":\"0.1#1\"}}"
                    + ",\"bidders\":{},\"sdk_config\":{\"tli\":{\"e\":true,\"tl\":[{\"t\":30,\"n\":[]},{\"t\":1,\"n\":[8,2]},{\"t\":2,\"n\":[6]}]}"
                    + ",\"tlr\":{\"e\":true,\"tl\":[{\"t\":60,\"n\":[]}]},\"cti\":{\"e\":true,\"c\":[{\"noc\":2,\"mdt\":0}]}"
                    + ",\"ctr\":{\"e\":true,\"c\":[{\"noc\":2,\"mdt\":0}]},\"hcpmi\":{\"e\":true,\"cpm_v\":10.0,\"n\":[2]}}"
                    + ",\"sdk_settings\":{\"e\":false,\"ff\":{\"tli\":{\"e\":true},\"tlr\":{\"e\":true},\"am\":{\"e\":true}"
                    + ",\"cti\":{\"e\":true},\"ctr\":{\"e\":true},\"ltv\":{\"e\":true,\"th\":1},\"hcpmi\":{\"e\":true},\"fc\":{\"mt\":1}}}}");
        });
        server.route("/mibefen/api/sdk_config/", request -> {
            String maxAdapters = perNetwork(n -> "[\"com.applovin.mediation.adapters." + n[2] + "MediationAdapter\"]");
            String config = "{\"config_ts\":\"" + System.currentTimeMillis() + "\",\"delay_time\":259200000,\"e_s\":0"
                    + ",\"dp_max_stats\":5,\"ad_supported\":{\"admob\":true,\"gam\":true,\"max\":true"
                    + ",\"applovin\":true" + perNetwork(n -> "true") + "}"
                    + ",\"native_ad_support\":{\"admob\":" + VERSIONS + ",\"gam\":" + VERSIONS
                    + ",\"max\":[{\"ad_ver\":\"12.0.0\",\"sdk_ver\":\"2.0.0\"}]"
                    // each network's range is its stand-in's major version: <major>.0.0 to <major>.99.0
                    + perNetwork(n -> "[{\"ad_ver\":\"" + n[1].split("\\.")[0] + ".0.0\",\"sdk_ver\":\"2.0.0\"}"
                            + ",{\"ad_ver\":\"" + n[1].split("\\.")[0] + ".99.0\",\"sdk_ver\":\"2.31.0\"}]")
                    + ",\"applovin\":[{\"ad_ver\":\"12.1.0\",\"sdk_ver\":\"2.0.0\"}]}"
                    + ",\"adapters\":[{\"adFormat\":\"BANNER\",\"adapters\":{\"admob\":[\"com.google.ads.mediation.admob.AdMobAdapter\"]"
                    + ",\"applovin\":[\"com.applovin.mediation.adapters.AppLovinMediationAdapter\"]" + maxAdapters + "}}"
                    + ",{\"adFormat\":\"INTERSTITIAL\",\"adapters\":{\"applovin\":[\"com.applovin.mediation.adapters.AppLovinMediationAdapter\"]" + maxAdapters + "}}"
                    + ",{\"adFormat\":\"REWARDED\",\"adapters\":{\"applovin\":[\"com.applovin.mediation.adapters.AppLovinMediationAdapter\"]" + maxAdapters + "}}"
                    + ",{\"adFormat\":\"NATIVE\",\"adapters\":{\"admob\":[\"AdMobAdapter\"]}}"
                    + "]"
                    + ",\"spl\":[\"https?://[^\\\\s\\\"']+\\\\.mp4\"]"
                    + ",\"adSdks\":{\"admob\":{\"interstitial\":{\"cid\":[{\"key\":\"ad_id\",\"md\":3}],\"obj\":{\"md\":4}}"
                    + ",\"banner\":{\"obj\":{\"keys\":[\"html\"],\"md\":1}}}"
                    // GAM banner: the ad JSON's "html" one level into the view, its page (WebView) two levels in (a child view)
                    + ",\"gam\":{\"banner\":{\"tag\":{\"keys\":[\"html\"],\"value\":\"html\",\"md\":1},\"wv\":{\"md\":2}}}"
                    + ",\"mytarget\":{\"rewarded\":{\"data\":{\"key\":\"currentBanner\",\"md\":3}}}"
                    // LevelPlay's Facebook fill: the ad's data JSON found through the mediation's instances
                    + ",\"facebook\":{\"native\":{\"data\":{\"keys\":[\"request_id\"],\"md\":5}}}"
                    + ",\"applovin\":{\"interstitial\":{\"obj\":{\"md\":1},\"tag\":{\"keys\":[\"ads\"],\"md\":1}}"
                    + ",\"rewarded\":{\"obj\":{\"md\":1},\"tag\":{\"keys\":[\"ads\"],\"md\":1}}"
                    + ",\"banner\":{\"obj\":{\"md\":1},\"tag\":{\"keys\":[\"html\"],\"md\":1}}}"
                    + ",\"moloco\":{\"interstitial\":{\"player\":{\"base\":{\"md\":1}},\"obj\":{\"key\":\"seatbid\",\"md\":1}}}"
                    + ",\"bigo_ads\":{\"rewarded\":{\"obj\":{\"md\":1},\"v_data\":{\"key\":\"<VAST\",\"md\":1},\"data\":{\"key\":\"<html\",\"md\":1}}}"
                    + ",\"yandex\":{\"interstitial\":{\"data\":{\"key\":\"ads\",\"reg\":\"native\",\"md\":1},\"a_data\":{\"key\":\"url\",\"reg\":\"link\",\"md\":1}}}"
                    + ",\"pangle\":{\"interstitial\":{\"max_obj\":{\"md\":1},\"data\":{\"key\":\"creatives\",\"md\":1},\"crid\":{\"key\":\"creative_id\"}}}"
                    + ",\"mintegral\":{\"interstitial\":{\"video_handler\":{\"md\":1}}}"
                    + ",\"fyber\":{\"interstitial\":{\"mapH\":{\"md\":1},\"cid\":{\"key\":\"creative_id=\",\"reg\":\"creative_id=[a-z0-9-]+\",\"md\":1}"
                    + ",\"tagVast\":{\"key\":\"<VAST\",\"md\":1}}}"
                    + ",\"bid_machine\":{\"interstitial\":{\"obj\":{\"md\":1},\"data\":{\"key\":\"adm\",\"md\":1}}}"
                    + ",\"inmobi\":{\"interstitial\":{\"obj\":{\"md\":1}}}"
                    + ",\"vungle\":{\"interstitial\":{\"obj\":{\"md\":1}}}"
                    + "}"
                    + ",\"ad_default_size\":{\"banner\":{\"width\":320,\"height\":50},\"interstitial\":{\"width\":320,\"height\":480}"
                    + ",\"rewarded\":{\"width\":320,\"height\":480}}"
                    // LevelPlay: the mediation object holding the network instances (IronSource's stand-in, its version)
                    + ",\"lp\":{\"v\":{\"8.4.0\":{\"nst\":{\"c\":\"IronSource\",\"m\":\"getMediation\"}}}}"
                    + ",\"mediations\":{},\"w_s\":{\"c\":{}}"
                    + ",\"platform\":\"" + request.path.substring(request.path.lastIndexOf('/') + 1) + "\",\"v\":1}";
            return LocalServer.Response.json(200, "{\"json\":\"" + URLEncoder.encode(config, StandardCharsets.UTF_8) + "\"}");
        });
        server.route("/mibefen/api/abt/", request ->
                LocalServer.Response.json(200, "{\"sdkTestId\":\"t1\",\"sdkTestGroup\":\"a\",\"platform\":\""
                        + request.path.substring(request.path.lastIndexOf('/') + 1) + "\"}"));
        server.route("/mibefen/wrapper.js", request ->
                LocalServer.Response.text(200, "application/javascript", "window.mibefenWrapper = #{cfg};"));
        server.route("/mibefen/api/report", request -> {
            JSONObject body = new JSONObject(request.body);
            if (body.has("errorCode")) { // an SDK event (a crash, an ANR, a failed request...): taken with its code
                return LocalServer.Response.json(200, new JSONObject().put("received", "event")
                        .put("errorCode", body.getString("errorCode")).put("type", body.optString("type")).toString());
            }
            if (!body.has("adNetwork")) {
                return LocalServer.Response.json(400, "{\"error\":\"no ad network\"}");
            }
            return LocalServer.Response.json(200, new JSONObject().put("received", "report")
                    .put("creativeId", body.optString("creativeId")).put("isSample", body.optBoolean("isSample"))
                    .put("isBlock", body.optBoolean("isBlock")).toString());
        });
        upload(server, "sdkuan", "notMonitoredAds", "events");
        upload(server, "sdkltv", "ads", "ads");
        upload(server, "sdkabnormal", "ads", "ads");
        server.route("/mibefen/api/init", request -> {
            JSONObject body = new JSONObject(request.body);
            return LocalServer.Response.json(200, new JSONObject().put("received", "impression")
                    .put("adNetwork", body.optInt("adNetwork")).put("adUnitId", body.optString("adUnitId"))
                    .put("creativeId", body.optString("creativeId")).toString());
        });
        server.route("/mibefen/api/v1/", request ->
                LocalServer.Response.json(200, "{\"received\":\"" + request.path.substring("/mibefen/api/".length())
                        + "\",\"bytes\":" + request.body.length() + "}"));
    }

    /** A feature's upload: counts the array under json.<key> and answers it as <answer>, with the session sent. */
    private static void upload(LocalServer server, String endpoint, String key, String answer) {
        server.route("/mibefen/api/v1/" + endpoint, request -> {
            JSONObject body = new JSONObject(request.body);
            JSONObject json = body.optJSONObject("json");
            if (json == null || json.optJSONArray(key) == null) {
                return LocalServer.Response.json(400, "{\"error\":\"no " + key + "\"}");
            }
            return LocalServer.Response.json(200, new JSONObject().put("received", endpoint)
                    .put(answer, json.getJSONArray(key).length()).put("sessionId", body.optString("sessionId"))
                    .put("session", json.has("session")).toString());
        });
    }
}
