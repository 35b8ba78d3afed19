package com.vallania.sdk.base.network;

import com.android.volley.DefaultRetryPolicy;

import com.vallania.sdk.base.network.AppSettingResponse.HttpRetry;

/**
 * Volley's retry policy with the timeout, retry count and backoff from the app settings.
 */
public final class SettingRetryPolicy extends DefaultRetryPolicy {
    public SettingRetryPolicy(HttpRetry retry) {
        // Volley waits the timeout on each attempt and grows it by the multiplier after a retry.
        // With 2000 ms and multiplier 1, the second attempt waits 4000 ms.
        super(retry.timeoutMs, retry.maxRetries, retry.backoffMultiplier);
    }
}
