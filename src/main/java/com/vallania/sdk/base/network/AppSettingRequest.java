/*
 * Parses the server answer to an app-settings request into AdUnitSettings. The body is decoded by
 * ResponseParser, logged and handed to AdUnitSettings.parse, and the result returns with a cache
 * entry built from the HTTP headers. Any exception ends as an error response: a MaticooError keeps
 * its own code, and any other exception is wrapped in one.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.AppSettingCallback;
import com.vallania.sdk.base.common.setting.model.AdUnitSettings;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public final class AppSettingRequest extends MaticooRequest {
    public AppSettingRequest(Context context, RequestParams parameter,
                             AppSettingCallback listener) {
        super(context, parameter, listener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        AdUnitSettings adUnitSettings;
        try {
            String strResponse = ResponseParser.parse(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + strResponse);
            adUnitSettings = AdUnitSettings.parse(strResponse);
        } catch (Exception e) {
            if (e instanceof MaticooError) {
                return Response.error((MaticooError) e);
            }
            return Response.error(new MaticooError(e));
        }
        com.android.volley.Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(adUnitSettings, entry);
    }

}
