package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.api.ApiResultCallback;

/**
 * Hands one tracking result on to the caller's callback, if there is one.
 */
public final class TrackResultCallback implements ApiResultCallback {
    public final ApiResultCallback callback;

    public TrackResultCallback(ApiResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
