package com.vallania.sdk.base.common;

import com.android.volley.Response;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Logs the answer of the SDK's test request.
 */
public final class TestRequestListener implements Response.Listener<String> {
    @Override
    public void onResponse(String response) {
        // Logged as CUSTOM, so nothing is printed at levels NONE and ERROR.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "test request answered: " + response);
    }
}
