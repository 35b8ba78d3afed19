/*
 * Turns one high-CPM incident into a one-shot report request. getLoader builds the payload through
 * the owner's buildJson, with the incident's timeout, revenue, limit and currency under "highCpm",
 * and targets the API URL with the report endpoint appended. The request's callback maps the
 * server's answer onto this wrapper's callback: SUCCESS with the request id and activity, or
 * FAILURE with nulls.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a high-CPM incident: a fullscreen ad kept past its time limit because its revenue reached
 * the high-CPM limit; the ad's params with the incident, sent by POST. isReady always returns false.
 */
public class HighCpmEvent extends BaseAdWrapper<AdActivity2> {

    /**
     * getLoader reads its four values each time a request is built.
     */
    public final RevenueTracker.HighCpmIncidentInfo incident;

    public HighCpmEvent(@NonNull RevenueTracker.HighCpmIncidentInfo incident, @NonNull AdParams params) {
        super(params, AdActivity2.class, null);
        this.incident = incident;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @NonNull
    @Override
    public HttpRequest<AdActivity2> getLoader() {
        JSONObject body = null;
        try {
            // The three false flags go to buildJson as they stand. A JSONException from any put
            // leaves body null, and the request is still built with that body.
            body = owner.buildJson(false, false, false, "highCpm", new JSONObject().put("timeout", incident.getTimeout())
                    .put("revenue", incident.getRevenue()).put("limit", incident.getHighCpmLimit()).put("currency", incident.getCurrency()));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        // The path comes from the block-list holder under "reportEndpoint", with "report" as the
        // default, and is appended directly to the API base URL.
        return new HttpRequest<>(HttpMethod.POST, GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("reportEndpoint", "report"),
                body, new AdEventCallback<AdActivity2>() {

            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String impressionId, @Nullable AdActivity2 adActivity) {
                // callback may be unset; the null check drops the result instead of throwing.
                if (callback != null) callback.onResult(ConfigStatus.SUCCESS, requestId, adActivity);
            }

            @Override
            public void onError(String requestId, int code, @Nullable String data) {
                // The request id, status code and error data are all dropped; only FAILURE reaches
                // the callback.
                if (callback != null) callback.onResult(ConfigStatus.FAILURE, null, null);
            }
        });
    }

    @Nullable
    @Override
    public Class<AdActivity2> getAdClass() {
        return AdActivity2.class;
    }
}
