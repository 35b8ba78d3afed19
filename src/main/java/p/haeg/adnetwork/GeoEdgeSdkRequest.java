/*
 * Requests a script with GET from a URL that a system property can override, with a built-in
 * default. The result goes to the caller's callback as SUCCESS with the model or FAILURE with an
 * error text. The request reports itself ready in every case and declares no model class.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoEdgeSdkRequest extends CallbackRequest<Object> {

    public GeoEdgeSdkRequest(@Nullable AdParams params, @Nullable Class<Object> AdClass, @Nullable AdObjectCallback<Object> callback) {
        super(params, AdClass, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> getLoader() {
        return new HttpRequest<>(HttpMethod.GET,
                System.getProperty("mibefen.wrapper.url", "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js"),
                new AdEventCallback<Object>() {

                    @Override
                    public void onSuccess(@NonNull String method, @NonNull String params, @Nullable Object model) {
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigStatus.SUCCESS, method, model);
                        }
                    }

                    @Override
                    public void onError(String method, int responseCode, @Nullable String errorMessage) {
                        // The failure is logged under fixed keys before the callback runs. The
                        // callback gets a message such as "\nError Code: 404, message: Not Found"
                        // and a null model.
                        logConfigFailure("Wrapper", "ge_sdk_w_exist", responseCode, errorMessage);
                        if (getCallback() != null) {
                            getCallback().onResult(ConfigStatus.FAILURE, "\nError Code: " + responseCode + ", message: " + errorMessage, null);
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Nullable
    @Override
    public Class<Object> getAdClass() {
        return null;
    }
}
