package com.vallania.sdk.base.common.util;

import com.vallania.sdk.flow.api.ApiResultCallback;

/**
 * Keeps the answer of a ready check: whether the ad is ready, or why the check failed.
 */
public final class IsReadyCallback implements ApiResultCallback {
    /**
     * Single-element arrays let the creator read the answer after onResult has run.
     */
    public final boolean[] readyHolder;
    public final Exception[] exceptionHolder;

    public IsReadyCallback(boolean[] readyHolder, Exception[] exceptionHolder) {
        this.readyHolder = readyHolder;
        this.exceptionHolder = exceptionHolder;
    }

    @Override
    public void onResult(Object result) {
        // Any other result is ignored, leaving both holders as they were.
        if (result instanceof Boolean) {
            readyHolder[0] = (Boolean) result;
        } else if (result instanceof Exception) {
            exceptionHolder[0] = (Exception) result;
        }
    }
}
