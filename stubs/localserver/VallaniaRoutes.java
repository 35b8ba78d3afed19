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
                    .put("eventUrl", "http://" + request.header("Host") + "/vallania/collect");
            return LocalServer.Response.json(200, answer.toString());
        });
        // Ad unit settings: echo the unit's load type, close button by unit id parity.
        server.route("/vallania/unitSetting", request -> {
            JSONObject body = new JSONObject(request.body);
            long pid = body.getLong("pid");
            JSONObject answer = new JSONObject().put("loadType", body.getInt("ad_load_type"))
                    .put("closeType", (int) (pid % 2)).put("logoMode", 1);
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
        // Tracking pixels: the query is echoed back.
        server.route("/vallania/imp", request ->
                LocalServer.Response.json(200, new JSONObject(request.query).toString()));
        // Tracking events: acknowledged by name.
        server.route("/vallania/collect", request ->
                LocalServer.Response.json(200, new JSONObject().put("code", 0)
                        .put("event", new JSONObject(request.body).optString("event_name")).toString()));
    }
}
