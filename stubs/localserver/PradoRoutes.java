/*
 * Stand-in for the Prado ad servers (init, waterfall, bid and the ad and bidder pages), as routes of
 * the LocalServer. Each answer is built from its request: init checks the Access-Key header against
 * the query, the waterfall checks the request's hash, the bid is priced by widget type.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class PradoRoutes {

    /** Whether the ad server has an ad to give; without one the waterfall answers 204 (no fill). */
    public static volatile boolean fill = true;

    private PradoRoutes() {
    }

    static void install(LocalServer server) {
        server.route("/api/initSDK", PradoRoutes::initSdk);
        server.route("/api/waterfall", PradoRoutes::waterfall);
        server.route("/prado/bid", PradoRoutes::bid);
        server.route("/prado/ad", request -> LocalServer.Response.text(200, "text/html", AD_PAGE));
        server.route("/prado/rtb", request -> LocalServer.Response.text(200, "text/html", RTB_PAGE));
    }

    private static String base(LocalServer.Request request) {
        return "http://" + request.header("Host");
    }

    private static LocalServer.Response initSdk(LocalServer.Request request) {
        String publisherId = request.query.getOrDefault("publisher_id", "");
        String accessKey = publisherId + "::" + request.query.get("access_token");
        if (!accessKey.equals(request.header("Access-Key"))) {
            return LocalServer.Response.json(401, "{\"status\":\"error\",\"message\":\"Access-Key does not match\"}");
        }
        String data = "{\"shouldEnableChromeDebug\":false,\"rtbBidderHtmlLink\":\"" + base(request) + "/prado/rtb\","
                + "\"style\":{\"id\":\"style-" + publisherId + "-" + request.query.get("device_type") + "\"}}";
        return LocalServer.Response.json(200, "{\"status\":\"ok\",\"data\":" + data + "}").header("kdz-force-gdpr", "0");
    }

    /** hash = SHA-1 of the values of all other keys in key order, then ts and the token. */
    private static LocalServer.Response waterfall(LocalServer.Request request) throws Exception {
        List<String> keys = new ArrayList<>(request.query.keySet());
        keys.remove("hash");
        keys.remove("User-Agent");
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder();
        for (String key : keys) signed.append(request.query.get(key));
        signed.append(request.query.get("ts")).append(request.query.get("access_token"));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(request.query.get("hash"))) {
            return LocalServer.Response.json(403, "{\"status\":\"error\",\"message\":\"bad hash\"}");
        }
        if (!fill) return new LocalServer.Response(204, "application/json", new byte[0]);
        String url = base(request) + "/prado/ad?widget_type=" + request.query.get("widget_type")
                + "&style_id=" + request.query.get("style_id") + "&is_rewarded=" + request.query.get("is_rewarded");
        return LocalServer.Response.json(200, "{\"status\":\"ok\",\"data\":{\"url\":\"" + url + "\"}}");
    }

    private static LocalServer.Response bid(LocalServer.Request request) {
        String widgetType = request.query.getOrDefault("widget_type", "banner");
        double price = "rewarded".equals(widgetType) ? 3.5 : "interstitial".equals(widgetType) ? 2.0 : 0.5;
        String id = UUID.randomUUID().toString();
        return LocalServer.Response.json(200, "{\"id\":\"" + id + "\",\"bidid\":\"" + widgetType + "-" + request.query.get("publisher_id")
                + "\",\"cur\":\"USD\",\"seatbid\":[{\"seat\":\"prado\",\"group\":0,\"bid\":[{\"price\":" + price + ",\"exp\":300}]}]}");
    }

    /** The ad page: ready at once; on kpShow it counts the impression (and the reward), then closes. */
    private static final String AD_PAGE = "<html><body><script>"
            + "var p = JSON.parse(KPBridge.getParams());"
            + "function kpShow() { KPBridge.onImpression(); if (p.widget_type == 'rewarded') KPBridge.onRewarded();"
            + " if (p.widget_type != 'banner') setTimeout(function() { KPBridge.onClose(); }, 5000); }"
            + "KPBridge.onViewReady();"
            + "</script></body></html>";

    /** The bidder page: asks /prado/bid with the SDK's parameters and hands back the answer. */
    private static final String RTB_PAGE = "<html><body><script>"
            + "function kpRequestBid(type) { var p = JSON.parse(KPBridge.getParams()); p.widget_type = type;"
            + " var q = Object.keys(p).map(function(k) { return k + '=' + encodeURIComponent(p[k]); }).join('&');"
            + " fetch('/prado/bid?' + q).then(function(r) { return r.text(); })"
            + ".then(function(b) { KPBridge.onBidResponse(b); }, function(e) { KPBridge.onBidRequestError('' + e); }); }"
            + "function kpConfirmWin(price) { KPBridge.onFinishBidSession(); }"
            + "function kpConfirmLoss(price, reason) { KPBridge.onFinishBidSession(); }"
            + "KPBridge.onViewReady();"
            + "</script></body></html>";
}
