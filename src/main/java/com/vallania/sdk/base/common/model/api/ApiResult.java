package com.vallania.sdk.base.common.model.api;

/**
 * The result of one API call: the URL it was for, and either an error or whether it was answered
 * from an earlier call.
 */
public final class ApiResult {
    public final String url;
    public final String error;
    public final boolean cached;

    public ApiResult(String url, String error) {
        this.url = url;
        this.error = error;
        // An error result is never marked cached.
        this.cached = false;
    }

    public ApiResult(String url, boolean cached) {
        this.url = url;
        this.error = null;
        this.cached = cached;
    }

    /**
     * Success depends only on the error, whether cached or not.
     */
    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public String toString() {
        return "ApiResult{url=" + url + ", error=" + error + ", cached=" + cached + "}";
    }
}
