package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.TrackingUrlParams;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.track.api.TrackResponse;

/**
 * A request that is never cached and uses its own retry setting for tracking.
 */
public final class TrackRequest extends MaticooRequest {
    public TrackRequest(Context context, TrackingUrlParams trackingParameter,
                        final TrackListener listener) {
        super(context, trackingParameter, listener);
        setShouldCache(false);
        // This replaces the general retry policy set by the MaticooRequest constructor.
        setRetryPolicy(new com.vallania.sdk.base.network.volley.d_2(
                SettingsHolder.INSTANCE.settings.getRequestConfig().retryConfig.trackHttpRetry));
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "parseNetworkResponse, statusCode = " + response.a);
        // Any status outside 200 to 299 is returned as an error, so redirects and other codes
        // count as failures.
        if (response.a < 200 || response.a >= 300) {
            VolleyError error = new VolleyError("request response.statusCode = " + response.a);
            return new Response(error);
        }
        TrackResponse trackResponse = new TrackResponse(response);
        com.vallania.sdk.base.network.volley.b_2 cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return new Response(trackResponse, cacheEntry);
    }
}
