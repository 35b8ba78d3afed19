/*
 * Immutable record of one tracker URL and whether sending it succeeded; toString renders both for
 * log lines.
 */
package com.vallania.sdk.base.common.model.api;

/**
 * The outcome of one tracker the SDK sent.
 */
public final class ApiTrackingResponse {
    public final boolean success;
    public final String trackUrl;

    public ApiTrackingResponse(boolean success, String trackUrl) {
        this.success = success;
        this.trackUrl = trackUrl;
    }

    @Override
    public String toString() {
        return "ApiTrackingResponse{success=" + success + ", trackUrl=" + trackUrl + "}";
    }
}
