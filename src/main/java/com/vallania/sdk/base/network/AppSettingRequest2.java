/*
 * Fetches the app settings. Volley hands the raw answer to parseNetworkResponse, which reads the
 * body as text, logs it and builds an AppSettingResponse from it. The result goes to the listener
 * together with cache metadata taken from the response headers.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;

/**
 * The app settings request (/appsetting): parses the body into AppSettingResponse.
 */
public final class AppSettingRequest2 extends MaticooRequest {
    public AppSettingRequest2(Context context, RequestParams parameter,
                              MaticooRequest.Listener<AppSettingResponse> listener) {
        super(context, parameter, listener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        AppSettingResponse settings;
        try {
            String strResponse = ResponseParser.parse(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + strResponse);
            settings = AppSettingResponse.fromJson(strResponse);
        } catch (Exception e) {
            // An SDK error, such as the empty-body error from ResponseParser, passes through with
            // its own code. Any other failure, such as malformed JSON, is wrapped with code 8.
            if (e instanceof MaticooError) {
                return Response.error((MaticooError) e);
            }
            return Response.error(new MaticooError(e));
        }
        return Response.success(settings, HttpHeaderParser.parseCacheHeaders(response));
    }
}
