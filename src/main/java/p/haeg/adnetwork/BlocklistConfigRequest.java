/*
 * Fetches a blocklist configuration with an HTTP GET and forwards the outcome to the request's
 * callback. The URL is the mibefen.config.url system property, or a built-in default, followed by
 * configId and "/config.json".
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BlocklistConfigRequest extends CallbackRequest<Object> {

    @NonNull
    public String configId;

    public BlocklistConfigRequest(@NonNull String configId, @NonNull AdParams adParams, @Nullable Class<Object> resultClazz, @Nullable AdObjectCallback<Object> callback) {
        super(adParams, resultClazz, callback);
        setConfigId(configId);
    }

    public void setConfigId(@NonNull String newConfigId) {
        // A null or empty id is ignored, keeping the previous configId.
        if (newConfigId != null && !TextUtils.isEmpty(newConfigId)) {
            this.configId = newConfigId;
        }
    }

    @Override
    public @NonNull HttpRequest<Object> getLoader() {
        return new HttpRequest<>(HttpMethod.GET, System.getProperty("mibefen.config.url", "https://config-cdn.example/") + configId + "/config.json", new AdEventCallback<Object>() {

            @Override
            public void onSuccess(@NonNull String url, @NonNull String methodName, @Nullable Object response) {
                if (getCallback() != null) {
                    getCallback().onResult(ConfigStatus.SUCCESS, url, response);
                }
            }

            @Override
            public void onError(String url, int code, @Nullable String message) {

                logConfigFailure("Blocklist", "ge_bl_exist", code, message);
                ConfigStatus result = ConfigStatus.FAILURE;
                // A 403 becomes FAILURE_AND_STOP and logs a warning; any other code is a plain
                // FAILURE. The callback receives the code and message in its url argument, for
                // example "\nError Code: 500, message: timeout".
                if (code == 403) {
                    result = ConfigStatus.FAILURE_AND_STOP;
                    ErrorLogger.logWarning("Warning: MibeFen SDK is Inactive OR Arrived at Impressions Quota");
                }
                if (getCallback() != null) {
                    getCallback().onResult(result, "\nError Code: " + code + ", message: " + message, null);
                }
            }

        });
    }

    @Override
    public boolean isReady() {
        // Always reports ready, and getAdClass declares no ad class.
        return true;
    }

    @Nullable
    @Override
    public Class<Object> getAdClass() {
        return null;
    }

}
