/*
 * Builds a POST to the API base URL plus the report path from the block list holder, falling back
 * to "report", with a body the owner builds from the flags false, true and false.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Posts one ad's params as a sample report to the report endpoint; the result is ignored. */
public class GeoEdgeReportRequest extends CallbackRequest<Object> {
    public GeoEdgeReportRequest(@NonNull AdParams adParams) {
        super(adParams, null, null);
    }

    @Override
    public @NonNull HttpRequest<Object> getLoader() {
        // The endpoint is read each time getLoader runs, so a changed holder value applies to the
        // next request.
        return new HttpRequest<>(HttpMethod.POST,
                GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("reportEndpoint", "report"),
                owner.buildRequestBody(false, true, false),
                new AdEventCallback<>() {
                    @Override
                    public void onSuccess(@NonNull String body, @NonNull String tag, @Nullable Object model) {
                    }

                    @Override
                    public void onError(String tag, int errorCode, @Nullable String message) {
                    }
                });
    }

    @Override
    public boolean isReady() {
        // Returns false whatever the params hold.
        return false;
    }

    @Override
    public @Nullable Class<Object> getAdClass() {
        return null;
    }
}
