/*
 * Stand-in for the Vallania ad server's settings, privacy and tracking endpoints, under /vallania
 * (the SDK's "vallania.host" setting points there). Each answer is built from the request.
 */
package localserver;

import org.json.JSONObject;

final class VallaniaRoutes {
    private VallaniaRoutes() {}

    static void install(LocalServer server) {
        // App settings: refused without an app key; the token prefix carries the key.
        server.route("/vallania/appsetting", request -> {
            String appKey = request.query.get("k");
            if (appKey == null || appKey.isEmpty() || "null".equals(appKey)) {
                return LocalServer.Response.json(400, "{\"error\":\"app key missing\"}");
            }
            JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
            String flowVersion = body.optString("ad_flow_version", "");
            JSONObject answer = new JSONObject()
                    .put("tokenPrefix", "vb_" + appKey + "_")
                    .put("adFlowVersion", flowVersion.isEmpty() ? "1" : flowVersion)
                    .put("fetchIntervalHours", 6)
                    .put("crashReportSwitch", 1)
                    .put("metricsSampleRate", 1)
                    .put("eventUrl", "http://" + request.header("Host") + "/vallania/collect")
                    .put("adFlowConfig", new JSONObject().put("loadAd", new JSONObject().put("subScenes", new org.json.JSONArray()
                            .put(new JSONObject().put("sceneId", "load_ad_scene"))
                            .put(new JSONObject().put("sceneId", "cache_verify"))
                            .put(new JSONObject().put("sceneId", "ad_response_verify").put("verifyFields", new org.json.JSONArray()
                                    .put(new JSONObject().put("field", "templateUrl").put("required", true))))
                            .put(new JSONObject().put("sceneId", "asset_download").put("assetTypes", new org.json.JSONArray()
                                    .put(new JSONObject().put("name", "image").put("field", "${adResponse.mediaFile}").put("checkField", "image")))))));
            return LocalServer.Response.json(200, answer.toString());
        });
        // Ad unit settings: echo the unit's load type, close button by unit id parity, a rewarded unit's reward.
        server.route("/vallania/unitSetting", request -> {
            JSONObject body = new JSONObject(request.body);
            long pid = body.getLong("pid");
            JSONObject answer = new JSONObject().put("loadType", body.getInt("ad_load_type"))
                    .put("closeType", (int) (pid % 2)).put("logoMode", 1);
            // a rewarded unit (load type 3) names its reward after the unit: 10 per unit id's last two digits
            if (body.getInt("ad_load_type") == 3) {
                answer.put("rewardId", "reward-" + pid).put("rewardName", "hints of unit " + pid).put("rewardAmount", (int) (pid % 100) * 10);
            }
            return LocalServer.Response.json(200, answer.toString());
        });
        // Ad format settings: longer validity for banners (load type 1).
        server.route("/vallania/adtypeSetting", request -> {
            int loadType = new JSONObject(request.body).getInt("ad_load_type");
            int expire = loadType == 1 ? 1800 : 3600;
            JSONObject answer = new JSONObject()
                    .put("timeoutSetting", new JSONObject().put("expireSeconds", expire))
                    .put("baseSetting", new JSONObject().put("expireSeconds", expire * 2));
            return LocalServer.Response.json(200, answer.toString());
        });
        server.route("/vallania/privacyProtect", request ->
                LocalServer.Response.json(200, new JSONObject().put("code", 0)
                        .put("deviceId", new JSONObject(request.body.isEmpty() ? "{}" : request.body).optString("device_id")).toString()));
        // Ads: the unit id picks the creative (…1 an HTML banner, …2 an MRAID banner, …3 an
        // interstitial video, …4 a rewarded video, …5 an HTML interstitial, …6 a video banner,
        // …0 no fill);
        // other units are refused. Markup, trackers and click URL are built for the request.
        server.route("/vallania/ad", VallaniaRoutes::ads);
        // A won bid's ad: the same creatives, for the bid's request id.
        server.route("/vallania/getBiddingResult", VallaniaRoutes::ads);
        // Click URLs redirect to the advertiser's store page.
        server.route("/vallania/click", request ->
                LocalServer.Response.text(302, "text/plain", "")
                        .header("Location", "https://play.google.com/store/apps/details?id=com.example.chess&ad=" + request.query.get("ad")));
        // Ad assets: bytes naming the ad they belong to.
        server.route("/vallania/asset", request ->
                new LocalServer.Response(200, "application/octet-stream",
                        ("asset of ad " + request.query.get("ad")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // Ad videos: an MP4 of the requested length in seconds.
        server.route("/vallania/video", request ->
                new LocalServer.Response(200, "video/mp4", mp4(Integer.parseInt(request.query.getOrDefault("s", "5")))));
        // Tracking pixels: the query is echoed back.
        server.route("/vallania/imp", request ->
                LocalServer.Response.json(200, new JSONObject(request.query).toString()));
        // Tracking events: acknowledged by name.
        server.route("/vallania/collect", request ->
                LocalServer.Response.json(200, new JSONObject().put("code", 0)
                        .put("event", new JSONObject(request.body).optString("event_name")).toString()));
    }

    static LocalServer.Response ads(LocalServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body);
        String bid = request.query.get("request_id");
        long pid = body.getLong("pid");
        if (pid % 10 > 6) {
            return LocalServer.Response.json(404, "{\"error\":\"placement not found or inactive\"}");
        }
        org.json.JSONArray ads = new org.json.JSONArray();
        if (pid % 10 != 0) {
            String base = "http://" + request.header("Host") + "/vallania";
            String id = pid + "-" + body.optString("sdk_request_id", "0");
            boolean mraid = pid % 10 == 2;
            boolean video = pid % 10 == 3 || pid % 10 == 4 || pid % 10 == 6;
            String landing = base + "/click?ad=" + id;
            String html = mraid
                    ? "<html><body style='margin:0;background:#6A1B9A;color:#fff;font:16px sans-serif'>"
                        + "<div onclick=\"mraid.open('https://play.google.com/store/apps/details?id=com.example.chess&ad=" + id + "')\">"
                    + "MRAID ad " + id + ": play chess puzzles</div></body></html>"
                    : "<html><body style='margin:0;background:#1976D2;color:#fff;font:16px sans-serif' onload='sdk.rendered()'>"
                        + "<a href='" + landing + "' onclick='sdk.click(this.href);return false;'>HTML ad " + id + ": play chess puzzles</a></body></html>";
            ads.put(new JSONObject()
                    .put("id", id)
                    .put("adType", new String[]{"", "banner", "banner", "interstitial-video", "reward", "interstitial-banner", "banner-video"}[(int) (pid % 10)])
                    .put("adUnitId", String.valueOf(pid))
                    .put("requestId", bid != null ? bid : body.optString("sdk_request_id"))
                    .put("hb", bid != null)
                    .put("mraid", mraid)
                    .put("templateUrl", java.util.Base64.getEncoder().encodeToString(html.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                    .put("clickUrl", landing)
                    .put("mediaFile", video ? base + "/video?s=5&ad=" + id : base + "/asset?ad=" + id)
                    .put("videoDuration", 5)
                    .put("rewardTime", 3)
                    .put("countdown", 2)
                    .put("ort", 1)
                    .put("endCardTemplateId", pid % 10 == 4 ? "2" : "1")
                    .put("jsonBody", new JSONObject().put("title", "Chess Puzzles").put("description", "A puzzle a day, ad " + id)
                            .put("cta_text", "Install"))
                    .put("impTrackers", new org.json.JSONArray().put(base + "/imp?e=imp&ad=" + id))
                    .put("clickTrackers", new org.json.JSONArray().put(base + "/imp?e=click&ad=" + id))
                    .put("price", 1.5)
                    .put("validTime", body.optInt("valid_time", 3600)));
        }
        return LocalServer.Response.json(200, new JSONObject().put("ads", ads).toString());
    }

    /**
     * An MP4 file of the given length: a movie with one timed-text track holding one empty sample,
     * so a player plays it through on its clock without decoding any picture or sound.
     */
    static byte[] mp4(int seconds) {
        int ms = seconds * 1000;
        byte[] matrix = buffer(36).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0)
                .putInt(0x40000000).array();
        byte[] mvhd = box("mvhd", buffer(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).putInt(0x00010000)
                .putShort((short) 0x0100).put(new byte[10]).put(matrix).put(new byte[24]).putInt(2).array());
        byte[] tkhd = box("tkhd", buffer(84).putInt(7).putInt(0).putInt(0).putInt(1).putInt(0).putInt(ms).put(new byte[16])
                .put(matrix).putInt(0).putInt(0).array());
        byte[] mdhd = box("mdhd", buffer(24).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).putShort((short) 0x55c4)
                .putShort((short) 0).array());
        byte[] hdlr = box("hdlr", buffer(25).putInt(0).putInt(0).put("text".getBytes()).put(new byte[13]).array());
        byte[] tx3g = box("tx3g", buffer(46).put(new byte[6]).putShort((short) 1).put(new byte[38]).array());
        byte[] stsd = box("stsd", buffer(8 + tx3g.length).putInt(0).putInt(1).put(tx3g).array());
        byte[] stts = box("stts", buffer(16).putInt(0).putInt(1).putInt(1).putInt(ms).array());
        byte[] stsc = box("stsc", buffer(20).putInt(0).putInt(1).putInt(1).putInt(1).putInt(1).array());
        byte[] stsz = box("stsz", buffer(16).putInt(0).putInt(0).putInt(1).putInt(2).array());
        byte[] ftyp = box("ftyp", buffer(16).put("isom".getBytes()).putInt(0x200).put("isom".getBytes()).put("mp41".getBytes()).array());
        int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + 8 + stsd.length + stts.length
                + stsc.length + stsz.length + 20;
        byte[] stco = box("stco", buffer(12).putInt(0).putInt(1).putInt(ftyp.length + moovSize + 8).array());
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] trak = box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, box("minf", stbl)))));
        return concat(ftyp, box("moov", concat(mvhd, trak)), box("mdat", new byte[2]));
    }

    static java.nio.ByteBuffer buffer(int size) {
        return java.nio.ByteBuffer.allocate(size);
    }

    static byte[] box(String type, byte[] payload) {
        return buffer(8 + payload.length).putInt(8 + payload.length).put(type.getBytes()).put(payload).array();
    }

    static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
