/*
 * Builds a POST report that a fullscreen ad hit its time limit, and passes the server's answer to
 * the wrapper's callback. The constructor stores the timeout. getLoader builds the body with
 * owner.buildJson under "timeLimit" with a {"timeout": n} payload. It appends the endpoint from
 * the block list holder, or "report" when that key is absent, to the API URL.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that a fullscreen ad reached its time limit: the ad's params with the time shown, sent
 * by POST to the report endpoint. isReady always returns false.
 */
public class AdTimeoutEvent extends BaseAdWrapper<AdActivity2> {

    public final long timeout;

    public AdTimeoutEvent(long timeout, @NonNull AdParams params) {
        super(params, AdActivity2.class, null);
        this.timeout = timeout;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @NonNull
    @Override
    public HttpRequest<AdActivity2> getLoader() {
        // If buildJson throws JSONException, body stays null and the request is still built with a
        // null body; the error is only logged.
        JSONObject body = null;
        try {
            body = owner.buildJson(false, false, false, "timeLimit", new JSONObject().put("timeout", timeout));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return new HttpRequest<>(HttpMethod.POST, GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("reportEndpoint", "report"),
                body, new AdEventCallback<AdActivity2>() {

            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String impressionId, @Nullable AdActivity2 adActivity) {
                // The callback may be unset, so each result is null-checked.
                if (callback != null) callback.onResult(ConfigStatus.SUCCESS, requestId, adActivity);
            }

            @Override
            public void onError(String requestId, int code, @Nullable String data) {
                // On error the request id and activity are dropped, so the callback sees FAILURE
                // with two nulls.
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
