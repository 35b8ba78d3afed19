/*
 * Sends one tracking call with response caching off and with the tracking retry policy from the
 * settings. That policy replaces the general one from MaticooRequest because it is set after
 * super. A 2xx status wraps the raw response in a TrackResponse, and any other status becomes a
 * plain VolleyError.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.TrackingUrlParams;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.track.api.TrackResponse;

public final class TrackRequest extends MaticooRequest {
    public TrackRequest(Context context, TrackingUrlParams trackingParameter,
                        final TrackListener listener) {
        super(context, trackingParameter, listener);
        setShouldCache(false);
        setRetryPolicy(new SettingRetryPolicy(
                SettingsHolder.instance.settings.getRequestConfig().retryConfig.trackHttpRetry));
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "parseNetworkResponse, statusCode = " + response.statusCode);
        // The range is half-open: 200 and 299 succeed, while 199 and 300 fail with the status in
        // the message.
        if (response.statusCode < 200 || response.statusCode >= 300) {
            VolleyError error = new VolleyError("request response.statusCode = " + response.statusCode);
            return Response.error(error);
        }
        TrackResponse trackResponse = new TrackResponse(response);
        com.android.volley.Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(trackResponse, cacheEntry);
    }
}
