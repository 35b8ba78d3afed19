/*
 * Adapts a TrackingListener to MaticooRequest.Listener for tracking calls, logging each outcome
 * and forwarding it unchanged. A success must be a TrackResponse, or the cast throws
 * ClassCastException.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.TrackingListener;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.android.volley.VolleyError;
import com.vallania.sdk.track.api.TrackResponse;

public final class TrackListener implements MaticooRequest.Listener {

    public final TrackingListener callback;

    public TrackListener(TrackingListener listener) {
        this.callback = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null error is logged as an empty message and still forwarded as null. callback must be
        // non-null.
        String errorStr = error != null ? error.getMessage() : "";
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                BannerLogFormatter.concat("    >> track onErrorResponse error = ", errorStr));
        callback.onErrorResponse(error);
    }

    @Override
    public final void onSuccessResponse(Object response) {
        TrackResponse res = (TrackResponse) response;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onSuccessResponse");
        callback.onSuccessResponse(res);
    }
}
