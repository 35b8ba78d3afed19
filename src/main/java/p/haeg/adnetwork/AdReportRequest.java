/*
 * Request that posts a report, built on CallbackRequest and typed to AdActivity2. getLoader builds
 * a POST HttpRequest whose URL is the API base followed by a configured endpoint path, with a body
 * made from DeviceInfo2.toRequestBody(owner). Its success and error callbacks do nothing, and
 * isReady returns false.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdReportRequest extends CallbackRequest<AdActivity2> {

    public AdReportRequest(@NonNull AdParams adParams) {
        // Fixes the result class to AdActivity2 and passes no callback.
        super(adParams, AdActivity2.class, null);
    }

    public AdReportRequest(@NonNull AdParams adParams, @Nullable Class<AdActivity2> adClass, @Nullable AdObjectCallback<AdActivity2> callback) {
        super(adParams, adClass, callback);
    }

    @NonNull
    @Override
    public HttpRequest<AdActivity2> getLoader() {
        var instance = AHConfig.INSTANCE;
        // The endpoint comes from the block-list config with a built-in default, after the API base.
        String reportEndpoint = instance.getBlockListHolder().getStringOrDefault("reportEndpoint", "report");
        // No separator is added, so the URL is apiUrl() followed directly by the endpoint string.
        var loader = new HttpRequest<AdActivity2>(
                HttpMethod.POST,
                GlobalParams.apiUrl() + reportEndpoint,
                DeviceInfo2.toRequestBody(owner),
                new AdEventCallback<AdActivity2>() {
                    // Both callbacks are empty, so the response and any error are dropped here.
                    @Override
                    public void onError(String method, int errorCode, @Nullable String message) {

                    }

                    @Override
                    public void onSuccess(@NonNull String method, @NonNull String json, @Nullable AdActivity2 adObject) {

                    }

                }
        );
        return loader;
    }

    @Nullable
    @Override
    public Class<AdActivity2> getAdClass() {
        return AdActivity2.class;
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
