/*
 * Turns the server's answer to an ad-configuration request into an AdTypeSetting. The response
 * bytes are decoded by ResponseParser, logged, and parsed together with the ad_load_type that the
 * caller put in the request body, so the same answer is read per load type. Any failure becomes a
 * MaticooError response. A success carries a cache entry built from the HTTP headers.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.setting.UnitSettingCallback;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public final class AdConfigRequest extends MaticooRequest {
    public AdConfigRequest(Context context, RequestParams parameter,
                           UnitSettingCallback listener) {
        super(context, parameter, listener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        AdTypeSetting adTypeSetting;
        try {
            String strResponse = ResponseParser.parse(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + strResponse);
            int adFormatLoadType;
            if (mParameter != null) {
                // The load type stays -1 unless the body holds an Integer under "ad_load_type".
                // The String "2" or a body lookup that throws both leave -1, while Integer 2 gives
                // 2.
                adFormatLoadType = -1;
                try {
                    Object adLoadType = mParameter.getBody().get("ad_load_type");
                    if (adLoadType instanceof Integer) {
                        adFormatLoadType = (int) adLoadType;
                    }
                } catch (Exception ignored) {
                }
            } else {
                adFormatLoadType = -1;
            }
            adTypeSetting = AdTypeSetting.parse(adFormatLoadType, strResponse);
        } catch (Exception e) {
            // A MaticooError thrown by the parsers keeps its own code. Any other exception is
            // wrapped in a new MaticooError.
            if (e instanceof MaticooError) {
                return Response.error((MaticooError) e);
            }
            return Response.error(new MaticooError(e));
        }
        com.android.volley.Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(adTypeSetting, entry);
    }
}
