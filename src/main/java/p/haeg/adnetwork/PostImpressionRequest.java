/*
 * Sends a POST whose body is the JSONObject taken from the params' placement. The URL is the API
 * base URL joined with the endpoint stored under "initEndpoint", defaulting to "init". Results go
 * to the optional callback: SUCCESS with the URL and parsed data, or FAILURE with nulls after an
 * error report giving session age, code and message.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class PostImpressionRequest extends BaseAdWrapper<AdActivity2> {

    public final JSONObject requestBody;

    public PostImpressionRequest(@NonNull AdParams params, @Nullable Class<AdActivity2> type, @Nullable AdObjectCallback<AdActivity2> callback) {
        super(params, type, callback);
        this.requestBody = params.getPlacement();
    }

    @Override
    public boolean isReady() {
        // This request never reports itself ready.
        return false;
    }

    @Override
    public @NonNull HttpRequest<AdActivity2> getLoader() {
        AHConfig appConfig = AHConfig.INSTANCE;
        return new HttpRequest<AdActivity2>(HttpMethod.POST, GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("initEndpoint", "init"), requestBody, new AdEventCallback<AdActivity2>() {
            @Override
            public void onSuccess(@NonNull String requestUrl, @NonNull String response, @Nullable AdActivity2 data) {
                if (callback != null) {
                    callback.onResult(ConfigStatus.SUCCESS, requestUrl, data);
                }
            }

            @Override
            public void onError(String requestUrl, int errorCode, @Nullable String errorMessage) {
                // The error report's params are rebuilt from the owner and its additional data,
                // which the base wrapper holds.
                ErrorReporter.report(ErrorCode.REQUEST_FAILED, "Impression Failed,  Session duration in seconds: " + GlobalParams.INSTANCE.getSessionAgeSeconds() + " Code: " + errorCode + " Message: " + errorMessage, new AdParams(owner, owner.getAdditionalData()));
                if (callback != null) {
                    callback.onResult(ConfigStatus.FAILURE, null, null);
                }
            }
        });
    }

    @Override
    public @Nullable Class<AdActivity2> getAdClass() {
        return AdActivity2.class;
    }


}
