/*
 * Sends a one-shot report for a click-threshold item. getLoader builds a POST to the API base URL
 * plus an endpoint name taken from remote config, which defaults to "report". The item is
 * serialized as the request body. Success and error are mapped onto the base class callback as
 * SUCCESS with the request id and parsed activity, or as FAILURE with nulls.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

public class ClickThresholdEvent extends BaseAdWrapper<AdActivity2> {

    public final ClickThresholdData.ClickThresholdItem thresholdItem;

    public ClickThresholdEvent(ClickThresholdData.ClickThresholdItem item, @NonNull AdParams params) {
        super(params, AdActivity2.class, null);
        this.thresholdItem = item;
    }

    /**
     * Always reports not ready.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @NonNull
    @Override
    public HttpRequest<AdActivity2> getLoader() {
        return new HttpRequest<>(HttpMethod.POST, GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("reportEndpoint", "report"),
                DeviceInfo2.toRequestBody( thresholdItem), new AdEventCallback<AdActivity2>() {

            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String impressionId, @Nullable AdActivity2 adActivity) {
                // The callback may be unset, hence the null checks.
                if (callback != null) callback.onResult(ConfigStatus.SUCCESS, requestId, adActivity);
            }

            @Override
            public void onError(String requestId, int code, @Nullable String data) {
                // The request id, status code and error body are dropped; only FAILURE is
                // reported.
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
