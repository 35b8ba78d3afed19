/*
 * Reads a bid answer: the body, decoded by ResponseParser, must be a JSON object holding a
 * "bid_result" object. Its request_id, ecpm and nurl fill a MaticooBidResponse, which is returned
 * with a cache entry from the headers. A missing bid_result gives a MaticooError with code 8. Any
 * exception becomes an error response, and a MaticooError is kept as it is.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

public class MaticooBidRequest extends MaticooRequest<MaticooBidResponse> {
    public MaticooBidRequest(Context context, RequestParams requestParams, Listener<MaticooBidResponse> listener) {
        super(context, requestParams, listener);
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + new String(response.b));
            String strResponse = ResponseParser.parse(response);
            JSONObject bidRst = new JSONObject(strResponse).optJSONObject("bid_result");
            if(bidRst != null) {
                MaticooBidResponse bidResp = new MaticooBidResponse();
                bidResp.setRequestId(bidRst.optString("request_id"));
                // Missing fields fall back to defaults: ecpm to 0, and request_id and nurl to an
                // empty string. For example, {"bid_result":{"ecpm":1.5}} gives ecpm 1.5f and empty
                // strings for the other two.
                bidResp.setEcpm((float) bidRst.optDouble("ecpm", 0));
                bidResp.setNurl(bidRst.optString("nurl"));
                com.vallania.sdk.base.network.volley.b_2 entry = HttpHeaderParser.parseCacheHeaders(response);
                return new Response(bidResp, entry);
            } else {
                MaticooError err = new MaticooError("not bid result in response", 8);
                return new Response(err);
            }
        } catch (Exception e) {
            if (e instanceof MaticooError) return new Response((MaticooError) e);
            return new Response(new MaticooError(e));
        }
    }

}
