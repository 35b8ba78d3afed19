/*
 * Sends a report about an ad as a POST to the configured report endpoint and passes the outcome to
 * an optional callback. The three flags shape the body built by the owner and are repeated in
 * failure messages. A 413 response is logged as a debug entity-too-large event through a separate
 * request, and other failures go to the error reporter. Each failure gives the callback a FAILURE
 * result with null data.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends BaseAdWrapper<AdActivity2> {

    public final boolean isBlock;
    public final boolean isSample;
    public final boolean isHtmlRequest;

    public ReportRequest(boolean isBlock,
                         boolean isSample,
                         boolean isHtmlRequest,
                         @NonNull AdParams owner,
                         @Nullable Class<AdActivity2> clazz,
                         @Nullable AdObjectCallback<AdActivity2> callback
    ) {
        super(owner, clazz, callback);
        this.isSample = isSample;
        this.isBlock = isBlock;
        this.isHtmlRequest = isHtmlRequest;
    }

    @Override
    public @Nullable Class<AdActivity2> getAdClass() {
        return AdActivity2.class;
    }

    @Override
    public @NonNull HttpRequest<AdActivity2> getLoader() {
        // The endpoint path comes from the block-list config, with "report" as the default, and is
        // appended to the API base URL. The body is built from the owner's state each time
        // getLoader is called.
        return new HttpRequest<>(
                HttpMethod.POST,
                GlobalParams.apiUrl() + AHConfig.INSTANCE.getBlockListHolder().getStringOrDefault("reportEndpoint", "report"),
                this.owner.buildRequestBody(this.isBlock, this.isSample, this.isHtmlRequest),
                new AdEventCallback<AdActivity2>() {
                    @Override
                    public void onSuccess(String requestId, String contentId, AdActivity2 adAae) {
                        // On success the callback gets the response's request id and parsed
                        // object; the content id is not passed on.
                        if (callback != null) {
                            callback.onResult(ConfigStatus.SUCCESS, requestId, adAae);
                        }
                    }

                    @Override
                    public void onError(String requestId, int statusCode, String message) {
                        // 413: the report body was too large for the server
                        if (statusCode == 413) {
                            logEntityTooLarge();
                        } else {
                            // The message records the three flags, the session age in seconds, the
                            // status code and the server message, with the owner's error payload
                            // attached.
                            ErrorReporter.report(
                                    ErrorCode.REQUEST_FAILED,
                                    "Report Failed,"
                                            + " Is Sample: " + (isSample)
                                            + " Is Block: " + (isBlock)
                                            + " is Html Request: " + (isHtmlRequest)
                                            + " Session duration in seconds: " + GlobalParams.INSTANCE.getSessionAgeSeconds()
                                            + " Code: " + statusCode
                                            + " Message: " + message,
                                    new AdParams(owner, owner.getErrorPayload())
                            );
                        }
                        // Runs after either error branch, so a 413 also reaches the callback as
                        // FAILURE.
                        if (callback != null) {
                            callback.onResult(ConfigStatus.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    public final void logEntityTooLarge() {
        // Skipped entirely unless DEBUG reporting is enabled.
        if (!ErrorReporter.isEnabled(ErrorCode.DEBUG)) {
            return;
        }
        AdParams params = new AdParams("", null);
        params.setType("entity_too_large");
        params.setName("entity_too_large");
        params.setErrorCode(ErrorCode.DEBUG);
        // Owner details are copied when present, so the debug event can be matched to the report
        // that was too large.
        if (this.owner != null) {
            params.setRequestId(this.owner.requestId);
            params.setAdName(this.owner.getAdName());
            params.setAdFormat(this.owner.getAdFormat());
            params.setAdSdk(this.owner.getAdNetwork());
            params.setAdUnitId(this.owner.getAdUnitId());
            params.setPlacement(this.owner.getPlacement());
        }
        // Submitted with a no-op callback, so the outcome of this debug report is ignored.
        AdRequestManager.getInstance().submit(
                new AdReportRequest(
                        params,
                        AdActivity2.class,
                        (resultStatus, requestId, callbackData) -> {
                        }
                )
        );
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
