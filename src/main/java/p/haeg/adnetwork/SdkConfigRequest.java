/*
 * Request for the SDK configuration with no ad class, reporting its outcome to an optional
 * callback as SUCCESS or FAILURE. Because isReady is always true, the request manager never has to
 * park it for lack of wrapper readiness.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkConfigRequest extends CallbackRequest<Object> {
    public SdkConfigRequest(@NonNull AdParams adParams, @Nullable Class<Object> adClass, @Nullable AdObjectCallback<Object> callback) {
        super(adParams, adClass, callback);
    }

    @Override
    public @NonNull HttpRequest<Object> getLoader() {
        // Builds a new GET request on each call. The URL is apiUrl plus the endpoint from the
        // block list holder (default "sdk_config"), then "/v10" when sampling is enabled, then
        // "/android". With the defaults and sampling on, that gives apiUrl +
        // "sdk_config/v10/android".
        return new HttpRequest<>(HttpMethod.GET,
                GlobalParams.apiUrl() +
                        AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("sdkConfigEndpoint",
                                "sdk_config") +
                        (MibeFenInternal.INSTANCE.isSamplingEnabled() ? "/v10" : "") + "/android", new AdEventCallback<>() {
            @Override
            public void onSuccess(@NonNull String body, @NonNull String tag, @Nullable Object model) {
                if (getCallback() != null) {
                    getCallback().onResult(ConfigStatus.SUCCESS, body, model);
                }
            }

            @Override
            public void onError(String adUnitId, int errorCode, @Nullable String message) {
                // The failure is logged before the callback is told, so it is recorded even when
                // no callback is set.
                logConfigFailure("SDK Config", "ge_sdk_c_exist", errorCode, message);
                if (getCallback() != null) {
                    // On failure the callback gets no model, only a text made of the error code
                    // and message.
                    getCallback().onResult(ConfigStatus.FAILURE, "\nError Code: " + errorCode + ", message: " + message, null);
                }

            }
        });
    }

    public boolean isSdkConfigEnabled() {
        return MibeFenInternal.INSTANCE.isSamplingEnabled();
    }

    @Override
    public boolean isReady() {
        // Always ready, so canRequest accepts this request even before SDK init has started.
        return true;
    }

    @Override
    public @Nullable Class<Object> getAdClass() {
        return null;
    }
}
