/*
 * Builds a non-cached ad request on MaticooRequest and parses its answer: the body text from
 * ResponseParser is logged, each entry of the ads array becomes an AdResponse, and the list with
 * nextUrl is returned as an AdResponseList. Any failure becomes a Volley error carrying a
 * MaticooError.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request (/ad or /getBiddingResult): the answer's "ads" become an AdResponseList.
 */
public final class AdRequest extends MaticooRequest {
    public final AdFormat adFormat;
    public final String placementId;
    public final String sdkRequestId;

    public AdRequest(RequestParams params, AdFormat adFormat, String placementId, Context context,
                     String sdkRequestId, AdLoaderListener listener) {
        super(context, params, listener);
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.sdkRequestId = sdkRequestId;
        // Volley will neither store nor serve this response from its cache, so each call reaches
        // the server.
        setShouldCache(false);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            String text = ResponseParser.parse(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.RESPONSE_RECEIVED, "ad response = " + text);
            JSONObject json = new JSONObject(text);
            JSONArray ads = json.optJSONArray("ads");
            List<AdResponse> list = new ArrayList<>();
            // A missing ads array gives an empty list, not an error.
            for (int i = 0; ads != null && i < ads.length(); i++) {
                // getJSONObject throws if an entry is not an object, which fails the whole
                // response instead of skipping that entry.
                list.add(AdResponse.fromJson(ads.getJSONObject(i)));
            }
            // optString gives an empty string when nextUrl is absent.
            return Response.success(new AdResponseList(list, json.optString("nextUrl")), HttpHeaderParser.parseCacheHeaders(response));
        } catch (MaticooError e) {
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new MaticooError(e));
        }
    }
}
