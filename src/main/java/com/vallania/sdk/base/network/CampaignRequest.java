/*
 * Sends a request and delivers its body to the listener as text. The text is decoded in the
 * charset the response headers name, and cache metadata comes from the same headers.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.base.common.paramter.RequestParams;

/**
 * A request on the campaign queue whose answer is read as text.
 */
public final class CampaignRequest extends MaticooRequest<String> {
    public CampaignRequest(Context context, RequestParams parameter, MaticooRequest.Listener<String> listener) {
        super(context, parameter, listener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(ResponseParser.parse(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (MaticooError e) {
            return Response.error(e);
        }
    }
}
