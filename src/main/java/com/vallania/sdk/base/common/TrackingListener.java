/*
 * Listener for one tracking request, created by TrackHandler.trackUrl with the URL and its expiry
 * in seconds. On error or success it hands one result to every callback waiting in
 * TrackHandler.pendingCallbacks. It then removes the URL's lock and its trackingUrls entry, so the
 * next trackUrl call for the URL can send again. Only a success records an expiry time, which lets
 * later trackUrl calls inside that window return without a request.
 */
package com.vallania.sdk.base.common;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.network.MaticooRequest;
import com.android.volley.VolleyError;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.Date;

public final class TrackingListener implements MaticooRequest.Listener {

    public final String trackUrl;
    public final int expireSeconds;

    public TrackingListener(String url, int expire) {
        trackUrl = url;
        expireSeconds = expire;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        try {
            // A null error is reported with an empty message.
            String errorMsg = (error != null ? error.getMessage() : "");
            VallaniaLog.log(CUSTOM, "TrackHandler, start Resolved Url, failed message = " + errorMsg);
            TrackHandler.callbackPendingTasks(trackUrl, new ApiResult(trackUrl, errorMsg));
            TrackHandler.removeLock(trackUrl);
            // Clearing the in-flight entry lets the next trackUrl call send a fresh request, since
            // no expiry is recorded on failure.
            TrackHandler.trackingUrls.remove(trackUrl);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, BannerLogFormatter.format("    >> [TrackHandler] makeTrackingHttpRequest onErrorResponse call back Failed: ", e));
        }
    }

    @Override
    public final void onSuccessResponse(Object obj) {
        TrackResponse response = (TrackResponse) obj;
        try {
            VallaniaLog.log(CUSTOM, "TrackHandler, start Resolved Url, success, response = " + response);
            TrackHandler.callbackPendingTasks(trackUrl, new ApiResult(trackUrl, false));
            // The 1000L keeps the product in long arithmetic; with expireSeconds 10 at 1,000,000
            // ms this gives 1,010,000. With 0 it equals now, and trackUrl needs now to be strictly
            // earlier, so a later call sends again.
            long expiredTime = System.currentTimeMillis() + expireSeconds * 1000L;
            VallaniaLog.log(CUSTOM, "TrackHandler, start Resolved Url, success, time = " + new Date(expiredTime));
            TrackHandler.expiryTimes.put(trackUrl, expiredTime);
            TrackHandler.removeLock(trackUrl);
            TrackHandler.trackingUrls.remove(trackUrl);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, BannerLogFormatter.format("    >> [TrackHandler] makeTrackingHttpRequest onSuccessResponse call back Failed: ", e));
        }
    }
}
