/*
 * Requests the A/B testing config with an HTTP GET and hands the outcome to the request's callback
 * as a status, a text and a model. Success passes the body through. Failure logs the code and
 * message and passes them as formatted text.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Fetches the A/B testing config (abt.js) for this app from the API; same shape as SdkConfigRequest. */
public class AbTestingEndPoint extends CallbackRequest<Object> {
    public AbTestingEndPoint(@NonNull AdParams adParams, @Nullable Class<Object> adClass, @Nullable AdObjectCallback<Object> callback) {
        super(adParams, adClass, callback);
    }

    @Override
    public @NonNull HttpRequest<Object> getLoader() {
        // The path is the API base, then the "abtEndpoint" value from the block list holder ("abt"
        // when absent), then "/android".
        return new HttpRequest<>(HttpMethod.GET,
                GlobalParams.apiUrl()
                        + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("abtEndpoint", "abt") + "/android",
                new AdEventCallback<>() {
                    @Override
                    public void onSuccess(@NonNull String body, @NonNull String tag, @Nullable Object model) {
                        // Without a callback the result is dropped.
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigStatus.SUCCESS, body, model);
                        }
                    }

                    @Override
                    public void onError(String tag, int errorCode, @Nullable String message) {
                        logConfigFailure("A/B Testing", "ge_sdk_abt_exist", errorCode, message);
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigStatus.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        // Always ready: nothing is checked before loading.
        return true;
    }

    @Override
    public @Nullable Class<Object> getAdClass() {
        return null;
    }
}
