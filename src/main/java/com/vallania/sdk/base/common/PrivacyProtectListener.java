/*
 * Callback for the do-not-track request whose outcomes both log as CUSTOM events, so they appear
 * only at INFO, DEBUG or DEVELOP, never at ERROR.
 */
package com.vallania.sdk.base.common;

import com.android.volley.VolleyError;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.MaticooRequest;

/**
 * Logs the outcome of the do-not-track request.
 */
public final class PrivacyProtectListener implements MaticooRequest.Listener<String> {
    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is a separate part, so VallaniaLog prints its stack trace.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "privacyProtect failed", error);
    }

    @Override
    public void onSuccessResponse(String response) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "privacyProtect done: " + response);
    }
}
